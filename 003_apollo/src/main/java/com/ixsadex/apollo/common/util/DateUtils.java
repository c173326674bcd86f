/*
 * Wraps one Joda formatter for both directions; the shared default writes UTC ISO 8601. Joda
 * formatters are immutable, so one instance can serve all threads.
 */
package com.ixsadex.apollo.common.util;

import java.text.ParseException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Reads and writes time stamps in one format, by default ISO 8601 in UTC
 * (e.g. 2015-03-02T10:15:30.000Z).
 */
public class DateUtils {
  private static final DateUtils DEFAULT = new DateUtils(ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC));

  private final DateTimeFormatter formatter;

  public DateUtils(DateTimeFormatter formatter) {
    this.formatter = formatter;
  }

  public static DateUtils getDefault() {
    return DEFAULT;
  }

  public DateTime parse(String text) throws ParseException {
    try {
      return formatter.parseDateTime(text);
    } catch (IllegalArgumentException | UnsupportedOperationException e) {
      // Joda's unchecked errors become a checked ParseException; its offset is always 0 because
      // the failing position is not known here.
      throw new ParseException(text + ": " + e.getMessage(), 0);
    }
  }

  public String format(Date date) {
    // Printed in the formatter's zone, so the default always writes UTC; the date must not be
    // null.
    return formatter.print(date.getTime());
  }
}
