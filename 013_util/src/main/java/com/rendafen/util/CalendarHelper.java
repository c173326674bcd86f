/*
 * Formats, parses and shifts java.util.Date values using the SimpleDateFormat patterns kept as
 * constants, and pads partial dates into day bounds for range strings. Formatting and parsing use
 * the default time zone unless getAsDate is told to read the offset from the input text.
 * getBeginDateString, getEndDateString and getDateString accept a year, a year-month or a full
 * date and pad it to the start or end of that period, taking month lengths from getLastDate.
 */
package com.rendafen.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarHelper {
    public static final String DATE_FMT_YYYY_MM_DD = "yyyy-MM-dd";
    
    /**
     * The trailing Z is literal text, so these bounds are marked as UTC whatever zone the date
     * part was formatted in.
     */
    public static final String TIME_START = "T00:00:00.000Z";
    public static final String TIME_END = "T23:59:59.999Z";
    
    public static final String DATE_FMT_YYYYMMDD = "yyyy/MM/dd";
    public static final String DATE_FMT_MMDDYYYY = "MM/dd/yyyy";
    public static final String DATE_FMT_YYYYMMDD_HHMMSS = "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_FMT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    
    /**
     * The Z letter here reads and writes a numeric offset such as +0200, and getAsDate relies on
     * that when it slices the last five characters.
     */
    public static final String DATE_FMT_01 = "EEE, dd MMM yyyy HH:mm:ss Z";
    
    
    
    /**
     * A new Calendar in the default zone and locale is made on each call, so the field reflects
     * local time.
     */
    public static int get(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static String getAsString(Calendar calendar) {
        // A null Calendar gives an empty string instead of an exception.
        if (calendar == null) return "";
        return getAsString(calendar.getTime());
    }
    
    public static String getAsString(Date date) {
        return getAsString(date, DATE_FMT_YYYYMMDD_HHMMSS);
    }
    
    public static String getAsString(Date date, String format) {
        return getAsString(date, format, "");
    }
    
    public static String getAsString(Date date, String format, String suffix) {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // is not thread-safe, so a shared instance could corrupt output across threads.
        DateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(Calendar.getInstance().getTimeZone());
        try {
            return ((formatter.format(date)) + suffix);
        } catch (IllegalArgumentException ex) {
            throw ex;
        }
    }
    
    public static Date getAsDate(String dateString) throws ParseException {
        return getAsDate(dateString, DATE_FMT_YYYYMMDD_HHMMSS);
    }
    
    public static Date getAsDate(String dateString, String format) throws ParseException {
        return getAsDate(dateString, format, true);
    }
    
    /**
     * When isCurrentZone is false, the input must end in a five-character offset; input shorter
     * than five characters makes substring throw.
     */
    public static Date getAsDate(String dateString, String format, boolean isCurrentZone) throws ParseException {
        DateFormat parser = new SimpleDateFormat(format);
        if (isCurrentZone) parser.setTimeZone(Calendar.getInstance().getTimeZone());
        else {
            // the last five characters hold the zone offset, e.g. "+0200"
            TimeZone timeZone = TimeZone.getTimeZone("GMT" + dateString.substring(dateString.length() - 5)); 
            parser.setTimeZone(timeZone);
        }
        return parser.parse(dateString);
    }
    
    /**
     * Returns the current time moved by amount units of the given Calendar field; a negative
     * amount moves it back and zero returns the current time unchanged.
     */
    public static Date getDate(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        if (amount != 0) calendar.add(field, amount);
        return calendar.getTime();
    }
    
    public static String getBeginDateString(Date date) {
        return getBeginDateString(CalendarHelper.getAsString(date, CalendarHelper.DATE_FMT_YYYY_MM_DD));
    }
    
    /**
     * The length picks the padding: 4 characters is a year and gets -01-01, 7 is a year-month and
     * gets -01, and any other length from 5 to 10 is taken as a full date and only gets the time
     * appended. Lengths outside 4 to 10 throw.
     */
    public static String getBeginDateString(String date) {
        StringBuilder sb = new StringBuilder();
        int length = date.length();
        if (length < 4 || length > 10) throw new IllegalArgumentException("Invalid date format for refinements"); 

        if (length == 4) sb.append(date).append("-01-01").append(TIME_START); 
        else if (length == 7) sb.append(date).append("-01").append(TIME_START);
        else sb.append(date).append(TIME_START);

        return sb.toString();
    }
    
    public static String getEndDateString(Date date, boolean connected) {
        return getEndDateString(CalendarHelper.getAsString(date, CalendarHelper.DATE_FMT_YYYY_MM_DD), connected);
    }
    
    public static String getEndDateString(String date, boolean connected) {
        StringBuilder sb = new StringBuilder();
        int length = date.length();
        if (length < 4 || length > 10) throw new IllegalArgumentException("Invalid date format for refinements"); 

        // connected prefixes a URL-encoded " TO ", so the result can follow a begin string to form
        // a range.
        if (connected) sb.append("%20TO%20");

        // For a year-month, the day comes from getLastDate, with the month parsed from index 5 and
        // the year from the first four characters. Month 02 of a year divisible by 4 but not by
        // 100 gives 29.
        if (length == 4) sb.append(date).append("-12-31").append(TIME_END); 
        else if (length == 7) sb.append(date).append("-").append(getLastDate(Integer.parseInt(date.substring((5))), Integer.parseInt(date.substring(0, 4)))).append(TIME_END);
        else sb.append(date).append(TIME_END);
        
        return sb.toString();
    }
    
    /**
     * A year-only string maps to Calendar.MONTH and any other accepted length maps to
     * Calendar.DATE.
     */
    public static int getPeriod(String date) {
        int length = date.length();
        if (length < 4 || length > 10) throw new IllegalArgumentException("Invalid date format for refinements"); 
        if (length == 4) return Calendar.MONTH;
        return Calendar.DATE;
    }
    
    public static String getDateString(String date) {
        StringBuilder sb = new StringBuilder();
        int length = date.length();
        if (length < 4 || length > 10) throw new IllegalArgumentException("Invalid date format for refinements"); 
        

        // Builds both bounds in one string joined by %20TO%20, using the same padding as the begin
        // and end methods.
        if (length == 4) sb.append(date).append("-01-01").append(TIME_START).append("%20TO%20").append(date).append("-12-31").append(TIME_END); 
        else if (length == 7) sb.append(date).append("-01").append(TIME_START).append("%20TO%20").append(date).append("-").append(getLastDate(Integer.parseInt(date.substring(5, 7)), Integer.parseInt(date.substring(0, 4)))).append(TIME_END);
        else sb.append(date).append(TIME_START).append("%20TO%20").append(date).append(TIME_END);
        return sb.toString();
    }
    
    /**
     * The month is 1-based and is not range-checked. February follows the Gregorian rule: 1900
     * gives 28 because it divides by 100 but not by 400, and 2000 gives 29.
     */
    public static String getLastDate(int month, int year) {
        if (month == 2) {
            if (year % 4 != 0) return "28";
            if (year % 400 == 0) return "29";
            if (year % 100 == 0) return "28";
            return "29";
        }
        // Up to month 7, odd months have 31 days and even months have 30. From month 8 the pattern
        // flips, so 8 and 10 give 31 and 9 and 11 give 30.
        if (month <= 7) {
            if (month % 2 == 0) return "30"; 
            return "31";
        }
        if (month % 2 != 0) return "30"; 
        return "31";
    }

    public static Date getTime() {
        return Calendar.getInstance().getTime();
    }
    
    /**
     * Parses the offset from the input itself, such as "+0200", then writes the same instant in
     * UTC.
     */
    public static String toISO8601(String lastModified) throws ParseException {
        Date dt = getAsDate(lastModified, CalendarHelper.DATE_FMT_01, false);
        DateFormat formatter = new SimpleDateFormat(CalendarHelper.DATE_FMT_ISO_8601);
        // The output zone is UTC, so an input of 10:00:00 +0200 is written as 08:00:00Z.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(dt);
    }
}
