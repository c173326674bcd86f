package com.melralix.connector.spi;

/**
 * Checked exception for documents that could not be sent to the search engine.
 */
public class DocumentHandlerException extends Exception {
    public DocumentHandlerException(String msg, Throwable cause) { super(msg, cause); }
}
