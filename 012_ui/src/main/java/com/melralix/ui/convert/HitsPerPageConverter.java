/*
 * Converts form text to a HitsPerPage by parsing it as an integer in the ValueConverter base and
 * looking it up in the enum manager, and writes it back as that integer value.
 */
package com.melralix.ui.convert;

import com.melralix.ui.domain.HitsPerPage;
import com.melralix.ui.util.log.Logger;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * Jsf converter for the HitsPerPage property.
 *
 */
public class HitsPerPageConverter extends ValueConverter {

    public Object getAsObject(FacesContext context, UIComponent comp, String value) {
        try {
            return getObjectFrom(HitsPerPage.getEnumManager(), value);
        } catch (IllegalArgumentException e) {
            Logger.logError(context,
                    "Can't convert to HitsPerPage; unknown value: " + value);
            throw new ConverterException(
                    "Can't convert to HitsPerPage; unknown value: " + value, e);
        }
    }

}
