/*
 * Adds a tabbed flag to a saved search and keeps it in the inherited params string as the marker
 * "tabbed:1". The constructors pass their arguments through to SavedSearch.
 */
package com.melralix.ui.domain;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class TabbedSavedSearch extends SavedSearch
{
    public TabbedSavedSearch(String name, String q, String context, String breadcrumb)
    {
        super(name, q, context, breadcrumb);
    }

    public TabbedSavedSearch(String name, String q, String context, String breadcrumb, String params)
    {
        super(name, q, context, breadcrumb);
    }

    public TabbedSavedSearch(int id, String name, String q, String context, String breadcrumb)
    {
        super(id, name, q, context, breadcrumb, null);
    }

    public TabbedSavedSearch(int id, String name, String q, String context, String breadcrumb, String params)
    {
        super(id, name, q, context, breadcrumb, params);
    }

    public TabbedSavedSearch(int id, String name, String q, String context, String breadcrumb, String params, Date date)
    {
        super(id, name, q, context, breadcrumb, params, date);
    }

    public boolean isTabbed()
    {
        String params = getParams();

        if (StringUtils.isEmpty(params))
            return false;
        
        // A substring test, so the marker counts anywhere inside a longer params string.
        return (params.indexOf("tabbed:1") != -1);
    }

    public void setTabbed(boolean tabbed)
    {
        // Replaces the whole params string, so any other parameters are lost.
        setParams(tabbed ? "tabbed:1" : "");
    }
}
