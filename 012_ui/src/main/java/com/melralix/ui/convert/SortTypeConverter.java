/*
 * Converts between a SortType and its text form, writing it out through the inherited
 * toString-based getAsString and reading it back through SortType.getType instead of the enum
 * manager lookup the base class would use.
 */
package com.melralix.ui.convert;

import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.util.log.Logger;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

import org.apache.commons.lang.StringUtils;

/**
 * DescriptionConverter for ORDERBY types
 *
 */
public class SortTypeConverter extends DescriptionConverter {

    public Object getAsObject(FacesContext context, UIComponent comp, String value) {
        try {
            // The enum manager passed here is ignored by the override below; it only fills the
            // inherited signature.
            return getObjectFrom(SortType.getEnumManager(), value);
        } catch (IllegalArgumentException e) {
            Logger.logError(context,
                    "Can't convert to SortType; unknown value: " + value);
            throw new ConverterException(
                    "Can't convert to SortType; unknown value: " + value, e);
        }
    }

    @Override
    protected EnumeratedType getObjectFrom(EnumeratedType.EnumManager enumMgr, String value)
            throws IllegalArgumentException {

        // Null or empty text gives null, so an unset field yields no sort type and getType is
        // never called.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        return SortType.getType(value);
    }
}
