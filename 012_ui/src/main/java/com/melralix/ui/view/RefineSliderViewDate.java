/*
 * Date variant of the range slider that writes the selected range as "after:<date> before:<date>"
 * instead of a numeric comparison. getRefinedData finds the categories whose integer names equal
 * the range ends and formats each one through getDate. getDate reads up to three trailing numeric
 * segments of the fullPath attribute and fills in a missing day, or a missing month and day, to
 * reach the start or end of the period.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.xml.XMLCategory;
import com.melralix.ui.util.CalendarHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RefineSliderViewDate extends RefineSliderView
{
    public RefineSliderViewDate(String type)
    {
        super(type);
    }

    public Object getRefinedData(Object data)
    {
        int minValue = getMinValue();
        int maxValue = getMaxValue();
        if (maxValue < minValue) return null;
        if (data == null) return null;
        assert(data instanceof List);
        List<Category> categories = (List<Category>)data;
        if (categories.isEmpty()) return null;

        StringBuilder str = new StringBuilder();
        boolean hasAfter = false;
        boolean hasBefore = false;
        // A category equal to minValue gives "after:" with the period start; if "before:" is
        // already present, "after:" is put in front and returned at once. A category equal to
        // maxValue appends "before:" with the period end, and when min equals max the same
        // category produces both.
        for (Category cat : categories)
        {
            String name = cat.getName();
            int t = Integer.parseInt(name);
            if (t == minValue)
            {
                if (str.length() > 0) 
                {
                    return "after:"+getDate((XMLCategory)cat, false, -1)+" "+str.toString();
                }
                else
                {
                    str.append("after:").append(getDate((XMLCategory)cat, false, -1));
                    hasAfter = true;
                }
            }
            if (t == maxValue)
            {
                if (str.length() > 0) str.append(" ");
                str.append("before:").append(getDate((XMLCategory)cat, true, -1));
                hasBefore = true;
            }
        }
        
        // When no category matched an end, the first category's path is used with that end value
        // in place of its last segment. Example: min 2005 and a first path ".../Date/2008" give
        // "after:2005/1/1".
        if (!hasAfter)
        {
            if (str.length() > 0) 
                return "after:"+getDate((XMLCategory)categories.get(0), false, minValue)+" "+str.toString();
            str.append("after:").append(getDate((XMLCategory)categories.get(0), false, minValue));
        }
        if (!hasBefore)
            str.append(" ").append("before:").append(getDate((XMLCategory)categories.get(0), true, maxValue));
        return str.toString();
    }

    protected String getDate(XMLCategory cat, boolean isEnded, int orignValue)
    {
        // Builds the date by prepending trailing numeric segments of fullPath, three at most; an
        // orignValue other than -1 replaces the last segment. Three segments are returned
        // unchanged, two get "/1" or CalendarHelper.getLastDate(month, year), and one gets "/1/1"
        // or "/12/31".
        String path = cat.getAttribute("fullPath");
        String date = "";
        int cnt = 0;
        int year = 0;
        int month = 0;
        // Each pass takes the text after the last '/' and then cuts it off the path, so segments
        // are read right to left; a non-numeric segment ends the scan.
        for (int idx=path.lastIndexOf('/'); idx != -1; idx=path.lastIndexOf('/'))
        {
            String value = path.substring(idx+1);
            if (!StringUtils.isNumeric(value))
            {
                break;
            }
            if (date.length() > 0)
            {
                date = '/' + date;
                // When two segments are read, the second one read (the left one) is the year
                // passed to getLastDate. Example: ".../2009/2" gives month 2, year 2009 and
                // "2009/2/" followed by the end-of-month value.
                if (cnt == 1)
                {
                    year = Integer.parseInt(value);
                }
            }
            else
            {
                if (orignValue == -1)
                    month = Integer.parseInt(value); // Month
                else
                    month = orignValue;
            }
            if (cnt == 0)
            {
                if (orignValue == -1)
                    date = value + date;
                else
                    date = String.valueOf(orignValue) + date;
            }
            else
            {
                date = value + date;
            }
            cnt++;
            if (cnt == 3) break;

            path = path.substring(0, idx);
        }
        if (cnt == 3)
        {
            return date;
        }
        else if (cnt == 2)
        {
            return date+'/'+(isEnded ? CalendarHelper.getLastDate(month, year) : "1"); 
        }
        else
        {
            return date+'/'+(isEnded ? "12/31" : "1/1"); 
        }
    }
}
