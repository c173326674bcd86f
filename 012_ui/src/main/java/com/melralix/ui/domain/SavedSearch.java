/*
 * Describes one saved search: its name, query, context, breadcrumb text, a parameter string and,
 * when built with a date, a formatted creation time. The constructors chain so that each first
 * fills the name, query, context and breadcrumb and then adds the id, params or date.
 * getDescription turns the breadcrumb into readable text and getParamValue reads integers from a
 * parameter string. Two static helpers read and set the selected tab of the hits tab set in the
 * current view.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.CalendarHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.view.BreadCrumbItem;

import java.io.Serializable;
import java.util.Date;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;
import org.openfaces.component.select.TabSet;

public class SavedSearch implements Serializable 
{
    public SavedSearch(String name, String q, String context, String breadcrumb) 
    {
        _name = name;
        _q = q;
        _context = context;
        _breadcrumb = breadcrumb;
        // Only the constructor taking a Date fills the creation time; every other constructor
        // leaves it null.
        _dateCreated = null;
    }

    public SavedSearch(String name, String q, String context, String breadcrumb, String params) 
    {
        this(name, q, context, breadcrumb);

        _params = params;
    }

    public SavedSearch(int id, String name, String q, String context, String breadcrumb) 
    {
        this(name, q, context, breadcrumb);

        _id = id;
    }

    public SavedSearch(int id, String name, String q, String context, String breadcrumb, String params)
    {
        this(name, q, context, breadcrumb, params);

        _id = id;
    }

    public SavedSearch(int id, String name, String q, String context, String breadcrumb, String params, Date date) 
    {
        this(id, name, q, context, breadcrumb, params);

        // The date is stored already formatted as month/day/year with a 12-hour clock and an AM/PM
        // marker.
        _dateCreated = CalendarHelper.getAsString(date, "MM/dd/yyyy hh:mm:ss a");
    }

    public String getName() 
    {
        return _name != null ? _name : "";
    }

    public void setName(String name) 
    {
        _name = name;
    }

    public String getQuery() 
    {
        return _q;
    }

    public String getContext() 
    {
        return _context != null ? _context : "";
    }

    public String getBreadcrumb() 
    {
        return _breadcrumb;
    }
    
    public String getDescription()
    {
        // Breadcrumb entries are separated by semicolons, and adjacent separators produce no empty
        // tokens.
        String bcis[] = StringUtils.split(_breadcrumb,";");
        int len = bcis.length;
        StringBuilder sb = new StringBuilder();

        for (int idx=0;idx < len;idx++)
        {
            String bciStr = bcis[idx];

            if (StringUtils.isNotEmpty(bciStr))
            {
                // Each entry is turned into display text; entries whose text comes out empty are
                // skipped, so no stray " > " appears.
                bciStr = BreadCrumbItem.getString(bciStr);

                if (StringUtils.isNotEmpty(bciStr))
                {
                    if (sb.length() > 0)
                    {
                        sb.append(" > ");
                    }
                    sb.append(bciStr);
                }
            }
        }
        // For two entries shown as A and B and query x, the result is A > B | followed by the
        // localized results-for text and "x". With no entries, both the prefix and the bar are
        // left out.
        if (sb.length() > 0)
        {
            sb.append(" | ");
        }

        // An empty or null query is shown as the localized all-datasource text.
        sb.append(Info.getDisplayString("SearchResultsFor")).append(" \"").append(StringUtils.isNotEmpty(_q) ? _q : Info.getDisplayString("AllDatasource")).append("\"");

        return sb.toString();
    }

    public String getDateCreated() 
    {
        return _dateCreated;
    }

    public String getParams() 
    {
        return _params;
    }

    public void setParams(String params) 
    {
        _params = params;
    }

    @Override
    public String toString() 
    {
        // Unlike getName, this returns null when no name is set.
        return _name;
    }

    public int getId() 
    {
        return _id;
    }

    public static int getParamValue(String name, String params) 
    {
        if (StringUtils.isEmpty(params)) 
        {
            return 0;
        }

        // For params "tab:2;page:5" and name "PAGE", the second pair matches because the name is
        // trimmed and compared ignoring case, so the result is 5.
        String tokens[] = StringUtils.split(params, ';');

        if (tokens == null || tokens.length == 0) 
        {
            return 0;
        }
        
        int len = tokens.length;

        for (int idx=0;idx < len;idx++)
        {
            String pair[] = StringUtils.split(tokens[idx], ':');

            // Tokens without exactly one colon-separated name and value are ignored. The value is
            // not trimmed and must parse as an int, otherwise NumberFormatException propagates.
            if (pair.length == 2)
            {
                if (pair[0].trim().equalsIgnoreCase(name)) 
                {
                    return Integer.parseInt(pair[1]);
                }
            }
        }

        return 0;
    }

    public static int getSelectedIndex() 
    {
        // The tab set is found by its client id in the current view; if it is absent or not a
        // TabSet, 0 is returned.
        UIComponent comp = FacesContextHelper.findComponent("fs:tabset-hits");

        if (comp != null && comp instanceof TabSet) 
        {
            return ((TabSet)comp).getSelectedIndex();
        }

        return 0;
    }

    public static void setSelectedIndex(int idx) 
    {
        // Does nothing when no TabSet with this id is in the current view.
        UIComponent comp = FacesContextHelper.findComponent("fs:tabset-hits");

        if (comp != null && comp instanceof TabSet) 
        {
            ((TabSet)comp).setSelectedIndex(idx);
        }
    }

    private int _id;
    private String _name = null;
    private String _q = null;
    private String _context = null;
    private String _breadcrumb = null;
    private String _dateCreated = null;
    private String _params = null;
}
