package com.melralix.ui.convert;

import com.melralix.ui.domain.EnumeratedType;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for JSF Converters that will associate instances of the
 * EnumeratedType class and subclasses with the user interface through
 * the value.
 *
 */
public abstract class ValueConverter implements Converter, Serializable {

    public String getAsString(FacesContext context, UIComponent comp, Object value) {

        return getStringFrom(value);

    }

    /**
     * Input is the numeric value: "25" resolves through getInstance(25). Null or empty input
     * returns null before parsing.
     */
    protected EnumeratedType getObjectFrom(EnumeratedType.EnumManager enumMgr, String value)
            throws NumberFormatException, IllegalArgumentException {

        if (StringUtils.isEmpty(value)) {
            return null;
        }
        // Non-numeric text such as "abc" throws NumberFormatException here.
        int val = Integer.parseInt(value);
        return enumMgr.getInstance(val);
    }

    protected String getStringFrom(Object value) {

        if (value == null) {
            return null;
        }
        EnumeratedType temp = (EnumeratedType) value;
        // Round trip of getObjectFrom: a value of 25 renders as "25".
        return String.valueOf(temp.getValue());
    }
}
