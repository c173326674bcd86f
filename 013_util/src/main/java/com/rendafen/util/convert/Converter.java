package com.rendafen.util.convert;

/**
 * Both methods take untyped varargs, and each implementation defines what those arguments must be.
 */
public interface Converter {

    /**
     * This method is called to initialize the {@code Converter}.
     *
     * @param context - the {@code Converter} context.
     * @exception ContextException if the wrong context has been specified
     */
    void initialContext(Object... context) throws ContextException;

    /**
     *
     * @param varargs the arguments of the method. Any
     * number of arguments can be passed in.
     * @throws ConverterException If the conversion failed
     * @return - true if the conversion completed successfully, false otherwise
     */
    boolean convert(Object... varargs) throws ConverterException;
    
}
