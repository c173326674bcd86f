/*
 * Checked exception with a message, declared by Converter.initialContext when the context is
 * wrong.
 */
package com.rendafen.util.convert;

public class ContextException extends Exception {
    public ContextException(String msg) {
        super(msg);
    }
}
