/*
 * Formats byte counts, plain numbers, hex values and fixed-position date strings for display. Each
 * method that takes a string returns "" for null or empty input, and parse failures surface as
 * NumberFormatException.
 */
package com.melralix.ui.util;

import java.text.NumberFormat;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

// class with helper functions for converting bytes to strings, etc.
public class Converter {
	public static String getHexString(int val) {
		// Lowercase hex with no prefix; a negative int prints its two's-complement form, e.g. -1
		// gives "ffffffff".
		return String.format("%x", val);
	}

	public static String ConvertBytes(String number)
			throws NumberFormatException {
		if (StringUtils.isEmpty(number))
			return "";
		// The unit is chosen by digit count, not by value: "2048" (4 digits) gives "2 K",
		// "1048576" (7 digits) gives "1.00 M", and 10 or more digits fall through to gigabytes,
		// shown as "100+ G" once the value reaches 100.
		int len = number.length();

		// bytes
		if (len < 4) {
			return String.format("%1$d b", Integer.parseInt(number));
		}

		// kib
		else if (len >= 4 && len < 7) {
			return String.format("%1$d K", (int) (Double.parseDouble(number) / 1024.0));
		}

		// mib
		else if (len >= 7 && len <= 9) {
			return String.format("%1$3.2f M",
					(float) (Double.parseDouble(number) / 1024.0 / 1024.0));
		}

		// gib
		float val = (float) (Double.parseDouble(number) / 1024.0 / 1024.0 / 1024.0);
		return (val < 100) ? String.format("%1$3.2f G", val) : "100+ G";
	}

	public static String getChgWinDate(String dt) throws NumberFormatException {
		if (StringUtils.isEmpty(dt))
			return "";
		// Expects at least 10 characters with year, month and day at offsets 0-4, 5-7 and 8-10;
		// any one-character separators are ignored.
		int y = Integer.parseInt(dt.substring(0, 4));
		int m = Integer.parseInt(dt.substring(5, 7));
		int d = Integer.parseInt(dt.substring(8, 10));
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence m - 1; %tb prints the default-locale abbreviated
		// month name.
		c.set(y, m - 1, d);
		return String.format("%1$tb %1$td, %1$tY", c);
	}

	public static String toDate(String dt) throws NumberFormatException {
		if (StringUtils.isEmpty(dt))
			return "";
		int y = Integer.parseInt(dt.substring(0, 4));
		int m = Integer.parseInt(dt.substring(5, 7));
		int d = Integer.parseInt(dt.substring(8, 10));
		// Parsing drops leading zeros, so a month of 07 prints as 7.
		return String.format("%1$d/%2$d/%3$d", m, d, y);
	}

	public static String toYYYYMMDD(String dt) throws NumberFormatException {
		if (StringUtils.isEmpty(dt))
			return "";
		int y = Integer.parseInt(dt.substring(0, 4));
		int m = Integer.parseInt(dt.substring(5, 7));
		int d = Integer.parseInt(dt.substring(8, 10));
		return String.format("%1$d/%2$d/%3$d", y, m, d);
	}

	public static String ConvertNumeric(String val) {
		if (StringUtils.isEmpty(val))
			return "";
		NumberFormat nf = NumberFormat.getInstance();
		// Uses default-locale grouping and rounding, e.g. "1234.5" gives "1,234.5" in an English
		// locale.
		return nf.format((Double.parseDouble(val)));
	}

}
