package com.ixsadex.utils;

/**
 * Text helpers.
 */
public class StringUtils {
  /**
   * true for Boolean.TRUE, a non-zero number, or the text true, yes, on or 1 (any case).
   */
  public static boolean getBoolean(Object value) {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue() != 0;
    }
    if (value == null) {
      return false;
    }
    String text = value.toString().trim().toLowerCase();
    return text.equals("true") || text.equals("yes") || text.equals("on") || text.equals("1");
  }
}
