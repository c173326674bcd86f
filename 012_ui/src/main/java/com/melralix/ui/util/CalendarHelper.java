package com.melralix.ui.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.faces.convert.ConverterException;

/**
 * static methods related to converting calendar objects to strings and vice
 * versa
 */
public class CalendarHelper {

    /**
     * Pattern used by getBeginDateString(Date) and getEndDateString(Date, boolean). Its output is
     * always 10 characters long, so those calls take the full-date branch.
     */
    public static final String DATE_FMT_YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * Appended to a yyyy-MM-dd value to mark the start of a day, e.g. "2021-03-05" becomes
     * "2021-03-05T00:00:00.000Z".
     */
    public static final String TIME_START = "T00:00:00.000Z";
    public static final String TIME_END = "T23:59:99.999Z";
    public static final String DATE_FMT_YYYYMMDD = "yyyy/MM/dd";
    public static final String DATE_FMT_MMDDYYYY = "MM/dd/yyyy";
    public static final String DATE_FMT_YYYYMMDD_HHMMSS = "yyyy/MM/dd HH:mm:ss";

    /**
     * get the value for the field given the date and the calendar field
     */
    public static int get(Date dt, int field) {
        // Calendar.getInstance uses the JVM default time zone and locale, so the field values
        // depend on that zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return cal.get(field);
    }

    /**
     * Get a String representation of a calendar with the default date format
     * yyyy/MM/dd HH:mm:ss
     */
    public static String getAsString(Calendar cal) {
        if (cal == null) {
            return "";
        }
        return getAsString(cal.getTime());
    }

    /**
     * get a string representation of a date with default date format yyyy/MM/dd
     * HH:mm:ss
     */
    public static String getAsString(Date dt) {
        return getAsString(dt, DATE_FMT_YYYYMMDD_HHMMSS);
    }

    /**
     * get the String representation of a date using the given date pattern
     */
    public static String getAsString(Date dt, String fmt) {
        return getAsString(dt, fmt, "");
    }

    /**
     * get the String representation of a date using the given date pattern
     * 
     * @param dt
     *            date object
     * @param fmt
     *            date format pattern
     * @param suffix
     *            string to suffix to the formatted string
     * @return string representation
     */
    public static String getAsString(Date dt, String fmt, String suffix) {
        // A new formatter is built on every call because SimpleDateFormat instances keep mutable
        // state and cannot be shared between threads without locking.
        DateFormat format = new SimpleDateFormat(fmt);
        Calendar calendar = Calendar.getInstance();
        // Formats in the default zone, which is the same zone that get() and getDate() use.
        format.setTimeZone(calendar.getTimeZone());

        try {
            return format.format(dt) + suffix;
        }
        catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the formatter is rethrown as a JSF
            // ConverterException that names the value.
            throw new ConverterException("Cannot convert value '" + dt.toString() + "'");
        }
    }

    /**
     * get the date given the string object
     */
    public static Date getAsDate(String dateString) throws ParseException {
        return getAsDate(dateString, DATE_FMT_YYYYMMDD_HHMMSS);
    }

    public static Date getAsDate(String dateString, String fmt) throws ParseException {
        DateFormat format = new SimpleDateFormat(fmt);
        Calendar calendar = Calendar.getInstance();
        format.setTimeZone(calendar.getTimeZone());
        // DateFormat.parse reads from the start of the string and may ignore trailing text. It
        // throws ParseException only when the beginning does not match.
        return format.parse(dateString);
    }

    /**
     * Get current date shifted by amount using the given calendar field
     * 
     * @param amount
     *            amount to add
     * @param field
     *            field to add it to
     * @return date
     */
    public static Date getDate(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        // An amount of 0 returns the current time. The field must be a Calendar field constant.
        if (amount != 0) {
            calendar.add(field, amount);
        }
        return calendar.getTime();
    }

    public static String getBeginDateString(Date dt) {
        return getBeginDateString(CalendarHelper.getAsString(dt, CalendarHelper.DATE_FMT_YYYY_MM_DD));
    }

    /**
     * Accepts "yyyy" (4 characters), "yyyy-MM" (7) or a full date (10). Lengths 5, 6, 8 and 9 are
     * appended unchanged. Example: "2021" becomes "2021-01-01T00:00:00.000Z".
     */
    public static String getBeginDateString(String dt) {
        StringBuilder sb = new StringBuilder();
        int len = dt.length();
        if (len < 4 || len > 10) {
            throw new java.lang.IllegalArgumentException("Invalid date format for refinements");
        }
        if (len == 4) {// only year
            sb.append(dt).append("-01-01").append(CalendarHelper.TIME_START);
        }
        else if (len == 7) {
            sb.append(dt).append("-01").append(CalendarHelper.TIME_START);
        }
        else {
            sb.append(dt).append(CalendarHelper.TIME_START);
        }
        return sb.toString();
    }

    public static String getEndDateString(Date dt, boolean connected) {
        return getEndDateString(CalendarHelper.getAsString(dt, CalendarHelper.DATE_FMT_YYYY_MM_DD), connected);
    }

    public static String getEndDateString(String dt, boolean connected) {
        StringBuilder sb = new StringBuilder();
        int len = dt.length();
        if (len < 4 || len > 10) {
            throw new java.lang.IllegalArgumentException("Invalid date format for refinements");
        }
        // check if "Connected" requested
        if (connected) {
            // Prefixes an URL-encoded " TO " so the result can follow a begin string to form a
            // range.
            sb.append("%20TO%20");
        }

        if (len == 4) {// only year
            sb.append(dt).append("-12-31").append(CalendarHelper.TIME_END);
        }
        else if (len == 7) {
            // substring(5) takes the month of "yyyy-MM". Example: "2024-02" becomes "2024-02-29"
            // followed by TIME_END.
            sb.append(dt).append("-").append(getLastDate(Integer.parseInt(dt.substring(5)), Integer.parseInt(dt.substring(0, 4))))
                    .append(CalendarHelper.TIME_END);
        }
        else {
            sb.append(dt).append(CalendarHelper.TIME_END);
        }
        return sb.toString();
    }

    /**
     * Returns the Calendar field one step finer than the input: a year-only value gives MONTH, and
     * anything else gives DATE.
     */
    public static int getPeriod(String dt) {
        int len = dt.length();
        if (len < 4 || len > 10) {
            throw new java.lang.IllegalArgumentException("Invalid date format for refinements");
        }
        if (len == 4) {// only year
            return Calendar.MONTH;
        }
        else
            return Calendar.DATE;

    }

    /**
     * Builds both bounds in one string joined by "%20TO%20". Example: "2023-02" becomes
     * "2023-02-01T00:00:00.000Z%20TO%202023-02-28" followed by TIME_END.
     */
    public static String getDateString(String dt) {

        StringBuilder sb = new StringBuilder();
        int len = dt.length();
        if (len < 4 || len > 10) {
            throw new java.lang.IllegalArgumentException("Invalid date format for refinements");
        }
        if (len == 4) {// only year
            sb.append(dt).append("-01-01").append(CalendarHelper.TIME_START).append("%20TO%20").append(dt).append("-12-31")
                    .append(CalendarHelper.TIME_END);
        }
        else if (len == 7) {
            sb.append(dt).append("-01").append(CalendarHelper.TIME_START).append("%20TO%20").append(dt).append("-")
                    .append(getLastDate(Integer.parseInt(dt.substring(5, 7)), Integer.parseInt(dt.substring(0, 4))))
                    .append(CalendarHelper.TIME_END);
        }
        else {
            sb.append(dt).append(CalendarHelper.TIME_START).append("%20TO%20").append(dt).append(CalendarHelper.TIME_END);
        }
        return sb.toString();
    }

    /**
     * Gregorian leap rule: divisible by 4 is a leap year unless divisible by 100 and not by 400,
     * so 2000 gives 29 and 1900 gives 28. Up to July, odd months have 31 days; from August the
     * parity flips. The month is not range-checked: 0 and 13 both give "30".
     */
    public static String getLastDate(int month, int year) {
        String ret;
        if (month == 2) {
            if (year % 4 != 0) {
                ret = "28";
            }
            else if (year % 400 == 0) {
                ret = "29";
            }
            else if (year % 100 == 0) {
                ret = "28";
            }
            else {
                ret = "29";
            }
        }
        else if (month <= 7) {
            ret = (month % 2 == 0) ? "30" : "31";
        }
        else {
            ret = (month % 2 == 0) ? "31" : "30";
        }
        return ret;
    }

    public static Date getTime() {
        return Calendar.getInstance().getTime();
    }
}
