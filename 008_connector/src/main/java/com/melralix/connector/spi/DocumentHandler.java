package com.melralix.connector.spi;

import com.melralix.connector.domain.IndexDocument;

import java.util.List;

/**
 * Sends index documents to the search engine.
 */
public interface DocumentHandler {
    public boolean handleDocuments(List<IndexDocument> docs) throws DocumentHandlerException;

    public String getMetaFieldNames(boolean mapping) throws Exception;
}
