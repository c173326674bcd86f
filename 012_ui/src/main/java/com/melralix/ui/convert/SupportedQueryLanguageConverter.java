/*
 * Converts between a SupportedQueryLanguage and its description text, relying on
 * DescriptionConverter for both directions: toString for output and the enum manager's string
 * lookup for input.
 */
package com.melralix.ui.convert;

import com.melralix.ui.domain.SupportedQueryLanguage;
import com.melralix.ui.util.log.Logger;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * JSF Converter for SupportedQueryLanguage
 *
 */
public class SupportedQueryLanguageConverter extends DescriptionConverter {

    public Object getAsObject(FacesContext context, UIComponent comp, String value) {
        try {
            // Null or empty text returns null without a lookup; a description the manager rejects
            // with IllegalArgumentException is logged and then reported to JSF as a
            // ConverterException.
            return getObjectFrom(SupportedQueryLanguage.getEnumManager(), value);
        } catch (IllegalArgumentException e) {
            Logger.logError(context,
                    "Can't convert to SupportedQueryLanguage; unknown value: " + value);
            throw new ConverterException(
                    "Can't convert to SupportedQueryLanguage; unknown value: " + value, e);
        }
    }
}
