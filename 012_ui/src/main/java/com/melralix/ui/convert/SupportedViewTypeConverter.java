/*
 * Converts between a SupportedViewType and its text form, writing it out through the inherited
 * toString-based getAsString and reading it back through SupportedViewType.getType rather than the
 * enum manager lookup of the base class.
 */
package com.melralix.ui.convert;

import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.SupportedViewType;
import com.melralix.ui.util.log.Logger;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

import org.apache.commons.lang.StringUtils;

/**
 * DescriptionConverter for ViewTypes
 *
 */
public class SupportedViewTypeConverter extends DescriptionConverter {

    public Object getAsObject(FacesContext context, UIComponent comp, String value) {
        try {
            // The enum manager argument is not used by the override below; any
            // IllegalArgumentException from the lookup is logged and rethrown as a
            // ConverterException.
            return getObjectFrom(SupportedViewType.getEnumManager(), value);
        } catch (IllegalArgumentException e) {
            Logger.logError(context,
                    "Can't convert to SupportedViewType; unknown value: " + value);
            throw new ConverterException(
                    "Can't convert to SupportedViewType; unknown value: " + value, e);
        }
    }

    @Override
    protected EnumeratedType getObjectFrom(EnumeratedType.EnumManager enumMgr, String value)
            throws IllegalArgumentException {

        // Null or empty text maps to null, so an unset field skips the getType lookup.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        return SupportedViewType.getType(value);
    }
}
