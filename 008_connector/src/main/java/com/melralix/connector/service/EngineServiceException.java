/*
 * Checked exception for engine failures; it wraps Solr, I/O and configuration errors with an
 * optional message and cause.
 */
package com.melralix.connector.service;

public class EngineServiceException extends Exception {
    public EngineServiceException(String msg) { super(msg); }
    public EngineServiceException(Throwable cause) { super(cause); }
    public EngineServiceException(String msg, Throwable cause) { super(msg, cause); }
}
