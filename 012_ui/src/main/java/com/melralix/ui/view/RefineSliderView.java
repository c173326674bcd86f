/*
 * Turns categories whose names are integers into a numeric range slider, and turns that range back
 * into a filter expression. initData has the superclass compute the range from categories with a
 * nonzero count. While the range collapses to one value and exactly one category falls in it,
 * initData descends into that category's child list and computes the range again. getRefinedData
 * writes the current range as a lowercased "type>=min AND type<=max" string. For date types,
 * updateContext reads the first counted category's fullPath attribute to set a display prefix and
 * postfix.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.Category;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RefineSliderView extends SliderView
{
    public RefineSliderView(String type)
    {
        super();
        setViewType(type);
    }

    public void initData(Object data)
    {
        setPrefix(""); // Default prefix and postfix
        setPostfix("");
        super.initData(data);
        // Example: with names 2008 and 2009 where only 2008 has a count, min and max are both
        // 2008. getIncludedData then yields one category, so its getCategoriesList(1) children
        // replace data and the range is recomputed. The loop stops when no category or more than
        // one matches, or when the single match has no child list.
        while (getMinValue() == getMaxValue()) // to avoid in years: 2008 2008 2009 2009
        {
            List<Category> categories = (List<Category>) getIncludedData(data);
            if (categories == null || categories.size() > 1)
            {
              break;
            }
            
            categories = categories.get(0).getCategoriesList(1);
            if (categories == null)
            {
              break;
            }
            
            data = categories;
            super.initData(data);
        }

        // Runs after the loop so the prefix and postfix come from the final data stored through
        // setData, not from the top-level list.
        updateContext();
    }
    
    /**
     * Interpret data as Categories
     */
    public Object getRefinedData(Object data)
    {
        // The data argument is not read; only the stored range is used. Example: type "Year" with
        // range 2005..2009 gives "year>=2005 AND year<=2009"; a range with max below min gives
        // null.
        int minValue = getMinValue();
        int maxValue = getMaxValue();
        if (maxValue < minValue) return null;
        
        String type = getType();
        StringBuilder ret = new StringBuilder();
        ret.append(type.toLowerCase()).append(">=").append(String.valueOf(minValue))
           .append(" AND ").append(type.toLowerCase()).append("<=").append(String.valueOf(maxValue));
        return ret.toString();
    }
     
    // Name is number
    public Object getIncludedData(Object data)
    {
        if (data == null) return null;
        assert(data instanceof List);
        List<Category> categories = (List<Category>)data;

        // Returns null rather than an empty list when no name falls in [min, max], and initData
        // relies on that to end its loop. Counts are not checked here, and every name must parse
        // as an integer or parseInt throws.
        List<Category> ret = null;
        int minValue = getMinValue();
        int maxValue = getMaxValue();
        for (Category cat : categories)
        {
            int val = Integer.parseInt(cat.getName());
            if (val >= minValue && val <= maxValue)
            {
              if (ret == null) ret = new ArrayList<Category>();
              ret.add(cat);
            }
        }
        return ret;
    }

    protected int getMinValue(Object data)
    {
        // Smallest integer name among categories with a nonzero count. Data that is not a
        // collection, or has no counted category, leaves the MAX_VALUE sentinel, which is returned
        // as 0.
        int minValue = Integer.MAX_VALUE;
        if (data instanceof Collection)
        {
            Collection<Category> categories = (Collection<Category>)data;
            for (Category cat : categories)
            {
                if (cat.getCount() == 0) continue;

                int val = Integer.parseInt(cat.getName());
                if (val < minValue)
                    minValue = val;
            }
        }
        return (minValue != Integer.MAX_VALUE ? minValue : 0);
    }
    
    protected int getMaxValue(Object data)
    {
        // Mirror of getMinValue(Object): the largest counted name, or 0 when the MIN_VALUE
        // sentinel is never replaced.
        int maxValue = Integer.MIN_VALUE;
        if (data instanceof Collection)
        {
            Collection<Category> categories = (Collection<Category>)data;
            for (Category cat : categories)
            {
                if (cat.getCount() == 0) continue;

                int val = Integer.parseInt(cat.getName());
                if (val > maxValue)
                    maxValue = val;
            }
        }
        return (maxValue != Integer.MIN_VALUE ? maxValue : 0);
    }

    protected String getFirstDate()
    {
        // Returns the fullPath of the first category in iteration order with a nonzero count, or
        // an empty string when there is none.
        Object data = getData();
        if (data == null || !(data instanceof Collection)) return "";
        Collection<Category> categories = (Collection<Category>)data;
        for (Category cat : categories)
        {
            if (cat.getCount() == 0) continue;

            return cat.getAttribute("fullPath");
        }
        return "";
    }

    protected void updateContext() // Pick up prefix and postfix 
    {
        String type = getType().toLowerCase();
        // Only types whose lowercased name contains "date" are handled; every other type keeps the
        // empty prefix and postfix set in initData.
        if (type.indexOf("date") == -1) return;
        
        String date = getFirstDate();
        if (StringUtils.isEmpty(date)) return;
        
        // Reads fullPath from the right, one segment at a time. Example: ".../2009/3/15" gives
        // prefix "3/" and postfix "/2009", while ".../Date/2009/3" stops at the non-numeric third
        // segment and sets only postfix "/2009".
        int idx = date.lastIndexOf("/");
        if (idx == -1 || date.length() <= idx+1) return;
        String lastValue = date.substring(idx+1);
        if (!StringUtils.isNumeric(lastValue)) // last value: can be starting date, ending date, letters etc.
        {
            return;
        }
        date = date.substring(0, idx);

        idx = date.lastIndexOf("/");
        if (idx == -1 || date.length() <= idx+1) return;
        String lastButOne = date.substring(idx+1);
        if (!StringUtils.isNumeric(lastButOne)) // last but one: can be starting date, ending date, letters etc.
        {
            return;
        }
        date = date.substring(0, idx);

        idx = date.lastIndexOf("/");
        if (idx == -1 || date.length() <= idx+1) return;

        String lastButTwo = date.substring(idx+1);
        if (!StringUtils.isNumeric(lastButTwo)) // last but two: can be starting date, ending date, letters etc.
        {
            setPostfix("/" + lastButOne);
            return;
        }

        setPrefix(lastButOne + "/");
        setPostfix("/" + lastButTwo);
    }
}
