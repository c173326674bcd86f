package com.melralix.connector.spi;

/**
 * Checked exception for a feed that cannot be handled.
 */
public class FeedHandleException extends Exception {
    public FeedHandleException(String msg) { super(msg); }
    public FeedHandleException(Throwable cause) { super(cause); }
    public FeedHandleException(String msg, Throwable cause) { super(msg, cause); }
}
