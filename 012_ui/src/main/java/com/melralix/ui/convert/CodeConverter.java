package com.melralix.ui.convert;

import com.melralix.ui.domain.CodeType;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for JSF Converters that will associate instances of the
 * CodeType classes and subclasses with the user interface through
 * the CodeType Symbol.
 *
 */
public abstract class CodeConverter implements Converter, Serializable {

    /**
     * The string form is the CodeType's code. A null value renders as null.
     */
    public String getAsString(FacesContext context, UIComponent comp, Object value) {

        return getStringFrom(value);

    }

    /**
     * Null or empty input returns null without a lookup, so an unset field converts to no value.
     */
    protected CodeType getObjectFrom(CodeType.EnumManager enumMgr, String value)
            throws IllegalArgumentException {

        if (StringUtils.isEmpty(value)) {
            return null;
        }
        return (CodeType) enumMgr.getInstance(value);
    }

    protected String getStringFrom(Object value) {

        if (value == null) {
            return null;
        }
        // A value that is not a CodeType fails here with ClassCastException.
        CodeType temp = (CodeType) value;
        return temp.getCode();
    }
}
