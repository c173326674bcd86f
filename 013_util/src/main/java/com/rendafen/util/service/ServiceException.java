package com.rendafen.util.service;

/**
 * Thrown by a Service or a ServiceExposer when it fails.
 */
public class ServiceException extends Exception {
    public ServiceException(String msg) {
        super(msg);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
