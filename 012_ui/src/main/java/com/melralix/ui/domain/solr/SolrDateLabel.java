/*
 * Turns a stored "field:date" or "field:date date" value, in yyyy/MM/dd form, into a Solr range
 * clause through getValue and into a readable label through toString. Both methods work on the
 * text after the first colon.
 */
package com.melralix.ui.domain.solr;

import com.melralix.ui.domain.DateLabel;
import com.melralix.ui.util.CalendarHelper;
import com.melralix.ui.util.Info;

import java.util.Calendar;

public class SolrDateLabel extends DateLabel {

	public SolrDateLabel(String name, String val) {
		super(name, val);
	}

	/**
	 * Turns a "field:yyyy/MM/dd[ yyyy/MM/dd]" value into an "AND field:[... ]" range clause.
	 * The value is returned unchanged when it cannot be parsed.
	 */
	@Override
	public String getValue() {
		String dt = super.getValue();
		// Only a value with a colon is rewritten; the field name and its colon are kept before the
		// opening bracket.
		int idx = dt.indexOf(":");
		if (idx != -1) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("AND ").append(dt.substring(0, idx + 1)).append("[");
				dt = dt.substring(idx + 1);
				Calendar cal = Calendar.getInstance();
				// Fixed offsets expect yyyy/MM/dd. Month is reduced by one because Calendar months
				// start at zero, and the time of day does not matter because only yyyy-MM-dd is
				// formatted.
				String year = dt.substring(0, 4);
				String month = dt.substring(5, 7);
				String day = dt.substring(8, 10);
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
				sb.append(CalendarHelper.getBeginDateString(CalendarHelper.getAsString(cal.getTime(), "yyyy-MM-dd")));
				// A length of 21 is two 10-character dates joined by one space. A single date
				// gives an open range ending in %20TO%20*].
				if (dt.length() == 21) {
					year = dt.substring(11, 15);
					month = dt.substring(16, 18);
					day = dt.substring(19, 21);
					cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
					sb.append(CalendarHelper.getEndDateString(CalendarHelper.getAsString(cal.getTime(), "yyyy-MM-dd"), true)).append("]");
				} else {
					sb.append("%20TO%20*]");
				} 
				dt = sb.toString();
			} catch (Exception ex) {
			}
		}
		return dt;
	}

	/**
	 * Display label of the date or date range, e.g. "MM/dd/yyyy - MM/dd/yyyy".
	 */
	@Override
	public String toString() {
		String val = super.getValue();
		int pos = val.indexOf(":");
		if (pos != -1) {
			val = val.substring(pos + 1);
		}
		StringBuilder sb = new StringBuilder();
		int idx = val.indexOf(" ");
		
		// A single date equal to today's yyyy/MM/dd shows the localized Today. Otherwise
		// 2020/01/05 is shown as 01/05/2020, and a range shows both dates joined by " - ".
		if (idx == -1) {
			String today = CalendarHelper.getAsString(CalendarHelper.getTime(), "yyyy/MM/dd");
			if (today.equals(val)) {
				sb.append(Info.getDisplayString("Today"));
			} else {
				sb.append(val.substring(5)).append("/").append(val.substring(0, 4));
			}
		} else {
			sb.append(val.substring(5, idx)).append("/").append(val.substring(0, 4));
			val = val.substring(idx + 1);
			sb.append(" - ").append(val.substring(5)).append("/").append(val.substring(0, 4));
		}
		return sb.toString();
	}
}
