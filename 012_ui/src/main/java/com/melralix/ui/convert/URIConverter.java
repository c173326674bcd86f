package com.melralix.ui.convert;

import java.net.URI;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * The custom converter for URIs.
 */
public class URIConverter implements Converter {

    /**
     * URI.create throws IllegalArgumentException for text that is not a valid URI. It is not
     * wrapped here.
     */
    public Object getAsObject(FacesContext context, UIComponent comp, String value) {

        return URI.create(value);
    }

    public String getAsString(FacesContext fc, UIComponent uic, Object value) {
        return value == null ? "" : value.toString();
    }
}
