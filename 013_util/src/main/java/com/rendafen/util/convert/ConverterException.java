package com.rendafen.util.convert;

/**
 * Thrown by Converter.convert when a conversion fails.
 */
public class ConverterException extends Exception {
    public ConverterException(String msg) {
        super(msg);
    }
}
