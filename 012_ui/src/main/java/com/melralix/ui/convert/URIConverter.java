package com.melralix.ui.convert;

import java.net.URI;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * The custom converter for URIs.
 */
public class URIConverter implements Converter {

    /**
     * Text that is not a valid URI gives a ConverterException, so JSF reports a conversion error.
     */
    public Object getAsObject(FacesContext context, UIComponent comp, String value) {

        try {
            return URI.create(value);
        } catch (IllegalArgumentException e) {
            throw new ConverterException("Can't convert to URI: " + value, e);
        }
    }

    public String getAsString(FacesContext fc, UIComponent uic, Object value) {
        return value == null ? "" : value.toString();
    }
}
