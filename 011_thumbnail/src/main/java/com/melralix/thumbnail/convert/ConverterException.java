package com.melralix.thumbnail.convert;

/**
 * An exception thrown by the FileConverter interface implementation.
 */
public class ConverterException extends Exception {

    /**
     * Constructor.
     *
     * @param msg 	message to go with the exception
     */
    public ConverterException(String msg)
    {
        // The message is passed unchanged, so getMessage returns it as given.
        super(msg);
    }
}
