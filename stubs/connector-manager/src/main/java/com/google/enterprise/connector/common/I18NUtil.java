/*
 * A stand-in for the connector manager's I18NUtil (com.google.enterprise.connector.common), which no
 * registry serves.
 */
package com.google.enterprise.connector.common;

import java.util.Locale;

public class I18NUtil {

  private I18NUtil() {
  }

  /**
   * "en", "en_US" or "en-US" to a Locale; an empty string gives the default locale.
   */
  public static Locale getLocaleFromStandardLocaleString(String standardLocale) {
    if (standardLocale == null || standardLocale.trim().isEmpty()) {
      return Locale.getDefault();
    }
    String[] parts = standardLocale.trim().split("[_-]");
    if (parts.length == 1) {
      return new Locale(parts[0]);
    }
    if (parts.length == 2) {
      return new Locale(parts[0], parts[1]);
    }
    return new Locale(parts[0], parts[1], parts[2]);
  }
}
