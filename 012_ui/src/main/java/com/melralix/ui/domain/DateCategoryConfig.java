package com.melralix.ui.domain;

import com.melralix.ui.util.CalendarHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Configuration used to create the date interval.
 * Instead of having a class with more stuff
 * than needed an extended class is defined to
 * support the date information specific to the
 * category.
 */
public class DateCategoryConfig extends CategoryConfig {

	private Date _from = null;
	private Date _to = null;

	/**
	 * From attribute for intervals to create
	 * interval to start
	 * @param dt Date to set
	 */
	public void setFrom(Date dt) {
		this._from = dt;
	}

	/**
	 * From attribute for intervals to create
	 * interval to start
	 * @return the _from
	 */
	public Date getFrom() {
		// Defaults to January 1 in the year of CalendarHelper.getDate(Calendar.YEAR, -1). The
		// value is computed once and cached, and its time of day is not reset.
		if (_from == null) {
			Date dt = CalendarHelper.getDate(Calendar.YEAR, -1);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			cal.set(Calendar.DATE, 1);
			_from = cal.getTime();
		}
		return _from;
	}

	/**
	 * To attribute for intervals to create
	 * interval to end
	 * @param dt Date to set
	 */
	public void setTo(Date dt) {
		this._to = dt;
	}

	/**
	 *To attribute for intervals to create
	 * interval to end
	 * @return the _to
	 */
	public Date getTo() {
		// Not cached: with no _to set, every call returns a fresh CalendarHelper.getTime().
		return (_to != null ? _to : CalendarHelper.getTime());
	}

	/**
	 * From attribute for intervals to create using
	 * a string value representing the from year
	 * @param dt Year as YYYY
	 */
	public void setFrom(String dt) throws ParseException {
		// Null or empty input leaves the current value unchanged.
		if (StringUtils.isEmpty(dt)) {
			return;
		}

		dt = dt.trim();
		// Only the length is checked after trimming, so " 2005 " passes. A null parse result keeps
		// the old _from.
		if (dt.length() != 4)
			throw new IllegalArgumentException("The \"from\" attribute of " +
				"a date category need to be a specific year as YYYY");
		Date tmp = CalendarHelper.getAsDate("1/1/" + dt, "MM/dd/yyyy");
		if (tmp != null) {
			_from = tmp;
		}
	}

	/**
	 *To attribute for intervals to create using
	 * a string value representing the to year
	 * @param dt Year as YYYY
	 */
	public void setTo(String dt) throws ParseException {
		if (StringUtils.isEmpty(dt)) {
			return;
		}

		dt = dt.trim();
		if (dt.length() != 4)
			throw new IllegalArgumentException("The \"to\" attribute of " +
				"a date category need to be a specific year as YYYY");
		// "2005" becomes "12/31/2005", the last day of that year.
		Date tmp = CalendarHelper.getAsDate("12/31/" + dt, "MM/dd/yyyy");
		if (tmp != null) {
			_to = tmp;
		}
	}

	/**
	 * Find the date interval to split the the date inforomation
	 * grouping by year (1), month (2) or day (5)
	 * @param from Date where the interval starts
	 * @param to Date where the interval ends
	 * @return One of the above values depending the interval
	 */
	public int getPeriod(Date from, Date to){
		// Return values match Calendar.YEAR (1), Calendar.MONTH (2) and Calendar.DATE (5). For
		// example, 2001-03 to 2003-01 gives 1, 2002-03 to 2002-04 gives 5, and 2002-11 to 2003-02
		// gives 2.
		Calendar cal = Calendar.getInstance();
		cal.setTime(from);
		int fromYr = cal.get(Calendar.YEAR);
		int fromMonth = cal.get(Calendar.MONTH);
		cal.setTime(to);
		int toYr = cal.get(Calendar.YEAR);
		if (fromYr < toYr-1) return 1;
		int toMonth = cal.get(Calendar.MONTH);
		if (fromYr == toYr && fromMonth >= toMonth - 1) return 5;
		return 2;
	}

}
