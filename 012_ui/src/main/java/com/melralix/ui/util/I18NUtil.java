package com.melralix.ui.util;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Locale helpers for the connector servlets.
 */
public class I18NUtil {

    /**
     * Builds a locale from a standard locale string such as "en", "en_US" or "en_US_WIN"; "-" is
     * accepted as a separator too. An empty string gives the default locale.
     */
    public static Locale getLocaleFromStandardLocaleString(String localeString) {
        if (StringUtils.isBlank(localeString)) {
            return Locale.getDefault();
        }
        String[] parts = StringUtils.split(localeString.trim(), "_-", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
