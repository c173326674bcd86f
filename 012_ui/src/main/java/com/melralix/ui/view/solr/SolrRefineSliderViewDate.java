/*
 * Date refinement slider for categories whose "fullPath" ends in numeric segments: year,
 * year/month or year/month/day. updateContext derives the slider's prefix and postfix from the
 * first date. getRefinedData turns the slider's min and max into a "field:start end" string, using
 * getDate to widen partial dates to the first or last day.
 */
package com.melralix.ui.view.solr;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.xml.XMLCategory;
import com.melralix.ui.util.CalendarHelper;
import com.melralix.ui.view.RefineSliderViewDate;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SolrRefineSliderViewDate 
extends RefineSliderViewDate
{
 
	public SolrRefineSliderViewDate(String type) { super(type); }
	
	@Override
	protected void updateContext() 
	{
		String type = getType().toLowerCase();
		if (type.indexOf("date") != -1) {

			// since date category is path-wise, 
			// - need to get month right in front of number, then year
			String temp = getFirstDate();
			if (StringUtils.isEmpty(temp))
				return;

			// Example: "date/2010/5/12" sets prefix "5/" and postfix "/2010", and "date/2010/5"
			// sets only postfix "/2010". The trailing numeric segment is dropped in both cases.
			int idx = temp.lastIndexOf("/");
			if (idx != -1 && temp.length() > idx+1) {
				String dt = temp.substring(idx+1);
				if (StringUtils.isNumeric(dt)) {
					temp = temp.substring(0, idx);

					idx = temp.lastIndexOf("/");
					if (idx != -1 && temp.length() > idx+1) {
						String param1 = temp.substring(idx+1);
						if (StringUtils.isNumeric(param1)) {
							temp = temp.substring(0, idx);

							idx = temp.lastIndexOf("/");
							if (idx != -1 && temp.length() > idx+1) {
								String param2 = temp.substring(idx+1);
								if (StringUtils.isNumeric(param2)) {
									setPrefix(param1 + "/");
									setPostfix("/" + param2);	
								}
							}
							else {
								setPostfix("/" + param1);
							}
						}
					}
				}
			}

		}
	}
	
	@Override
	public Object getRefinedData(Object data)
	{
		int min = getMinValue();
		int max = getMaxValue();
		if (max < min)
			return null;
		
		// min and max come from the slider. A reversed range, null data or an empty list gives
		// null. Category names must parse as ints.
		if (data == null)
			return null;
		
		assert(data instanceof List);

		List<Category> cats = (List<Category>) data;
		if (cats.isEmpty())
			return null;
		StringBuilder ret = new StringBuilder();
		boolean after = false;
		boolean before = false;
		for (Category cat : cats) {
			String name = cat.getName();
			int val = Integer.parseInt(name);

			if (val == min) {
				String field = cat.getAttribute("id");
				// Derives the field from the category id. With two or more colons it is the text
				// between the first and last colon ("a:b:c" gives "b"). With one colon it is the
				// text before it ("b:c" gives "b"). Otherwise the id is used unchanged.
				int lastIdx = field.lastIndexOf(":");
				if (lastIdx != -1) {
					int firstIdx = field.indexOf(":");
					field = firstIdx != lastIdx ? field.substring(firstIdx+1, lastIdx) : field.substring(0, firstIdx);
				} 
				// If the max category came first, ret already holds the end date, so the start is
				// placed in front and the result returned.
				if (ret.length() > 0) 
					return field + ":" + getDate((XMLCategory) cat, false, -1) + " " + ret.toString();
				else{
					ret.append(field).append(":").append(getDate((XMLCategory) cat, false, -1));
					after = true;
				}
			}

			if (val == max) {
				if (ret.length() > 0) 
					ret.append(" ");
				ret.append(getDate((XMLCategory) cat, true, -1));
				before = true;
			}
		}

		// Without a category named min or max, the first category's path is reused with its last
		// segment replaced by min or max.
		if (!after) {
			Category cat = cats.get(0);
			String field = cat.getAttribute("id");
			int lastIdx = field.lastIndexOf(":");
			if (lastIdx != -1) {
				int firstIdx = field.indexOf(":");
				field = firstIdx != lastIdx ? field.substring(firstIdx+1, lastIdx) : field.substring(0, firstIdx);
			}
			if (ret.length() > 0) 
				return field + ":" + getDate((XMLCategory) cat, false, min) + " " + ret.toString();
			else
				ret.append(field).append(":").append(getDate((XMLCategory) cat, false, min));
		}

		if (!before)
			ret.append(" ").append(getDate((XMLCategory) cats.get(0), true, max));

		return ret.toString();
	}
	
	@Override
	protected String getDate(final XMLCategory cat, boolean ended, final int val)
	{
		// Collects up to three numeric segments from the end of fullPath, and val, unless it is
		// -1, replaces the last one. Example: "date/2010/5" with val 3 and ended false gives
		// "2010/3/01". A lone year gives "/01/01" or "/12/31". A month path ending the range gets
		// CalendarHelper.getLastDate(month, year).
		String fullPath = cat.getAttribute("fullPath");
		String dt = "";
		int num = 0;
		int idx = fullPath.lastIndexOf('/');
		String tmp;
		int month = 0, year = 0;
		while (idx != -1) {
			tmp = fullPath.substring(idx + 1);
			if (!StringUtils.isNumeric(tmp))
				break;
			if (dt.length() > 0) {
				dt = '/' + dt; 
				if (num == 1) 
					year = Integer.parseInt(tmp); 
			}
			else // num == 0
				month = val == -1 ? Integer.parseInt(tmp) : val;

			if (num == 0) 
				dt = val == -1 ? tmp : String.valueOf(val) + dt;
			else
				dt = tmp + dt;

			if (++num == 3)
				break;

			fullPath = fullPath.substring(0, idx);
			idx = fullPath.lastIndexOf('/');
		}
		
		if (num == 3)
			return dt;
		if (num == 2) 
			return dt + '/' + (ended ? CalendarHelper.getLastDate(month, year) : "01");
	  else
			return dt + '/' + (ended ? "12/31" : "01/01");
	}
 
}
