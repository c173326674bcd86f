package com.melralix.ui.domain;

import com.melralix.ui.util.CalendarHelper;

import java.util.Calendar;

/**
 * This class was created to support the special
 * date formatting between the UI and the Query
 * Engine.
 */
public class DateLabel extends PairNameValue {

	public static final String AFTER = "after:";
	public static final String BEFORE = "before:";
	public DateLabel() {
		super();
	}

	public DateLabel(String name, Object val) {
		super(name, val);
	}

	/**
	 * Format the date value so the server can
	 * parse the date correctly
	 */
	@Override
	public String getValue() {
		// The stored value must be a non-null String.
		String dt = super.getValue();

		int before = dt.indexOf(BEFORE);
		if (before != -1) {
			try {
				Calendar cal = Calendar.getInstance();
				// Expects "before:" followed by year/month/day. "before:2005/03/31" and "before:2005/3/31"
				// yield 2005, 3 and 31.
				String[] ymd = dt.substring(before + BEFORE.length()).trim().split("/");
				// Calendar months are zero-based, and the time of day stays at the current time.
				cal.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1])-1, Integer.parseInt(ymd[2]));
				// push the range a day to catch all the data for the captured date.
				cal.add(Calendar.HOUR, 24);
				dt = dt.substring(0, before + BEFORE.length()) + 
					CalendarHelper.getAsString(cal.getTime(), "yyyy/MM/dd");
			} catch (Exception ex) {}
		}

		return dt;
	}

	@Override
	public String toString(){
		String val = super.getValue();
		// "after:2005/03/31 before:2005/04/30" first becomes "03/31/2005before:2005/04/30"; the
		// dropped space is restored by " - " below. The final result is "03/31/2005 - 04/30/2005".
		// An "after:" value needs a space after the date.
		if (val.indexOf(AFTER) == 0) {
			int idx = val.indexOf(" ");
			val = val.substring(AFTER.length()+5, idx) + 
				"/" + val.substring(AFTER.length(), AFTER.length()+4) + 
				val.substring(idx + 1);
		}
		int before = val.indexOf(BEFORE);
		if (before != -1) {
			val = val.substring(0, before) + " - " + 
			val.substring(before + BEFORE.length() + 5) + "/" + 
			val.substring(before+BEFORE.length(), before+BEFORE.length()+4);
		}
		return val;
	}
}
