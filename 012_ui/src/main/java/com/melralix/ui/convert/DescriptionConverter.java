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
 * the description.
 *
 */
public abstract class DescriptionConverter implements Converter, Serializable {

    /**
     * The string form is toString(). getObjectFrom resolves by description, so the manager must
     * accept that same text.
     */
    public String getAsString(FacesContext context, UIComponent comp, Object value) {

        return getStringFrom(value);

    }

    protected EnumeratedType getObjectFrom(EnumeratedType.EnumManager enumMgr, String value)
            throws IllegalArgumentException {

        // Null or empty input returns null before any lookup.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        return enumMgr.getInstance(value);
    }

    protected String getStringFrom(Object value) {

        if (value == null) {
            return null;
        }
        // Anything that is not an EnumeratedType fails here with ClassCastException.
        EnumeratedType temp = (EnumeratedType) value;
        return temp.toString();
    }
}
