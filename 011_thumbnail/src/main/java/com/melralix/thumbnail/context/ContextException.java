/*
 * Checked exception carrying only a message, thrown when setting up a connection context fails.
 */
package com.melralix.thumbnail.context;

public class ContextException extends Exception {

    public ContextException(String msg) {
        super(msg);
    }
}
