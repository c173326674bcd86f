package com.melralix.connector.spi;

import com.melralix.connector.domain.IndexDocument;
import com.melralix.connector.pusher.FeedParser;

import java.util.List;

/**
 * Turns a feed from the connector manager into index documents with its feed parser.
 */
public interface FeedHandler {
    public FeedParser getFeedParser();

    public List<IndexDocument> handleFeed(Object feed) throws FeedHandleException;
}
