package com.melralix.ui.domain;

import java.io.Serializable;

import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.view.BreadCrumb;

/**
 * Class encapsulating search context including the query and the breadcrumb
 */
public class SearchContext implements Serializable
{
    /**
     * Constructor
     *
     * @param name
     * @param type
     */
    public SearchContext(String name, String type)
    {
        // Context, criteria and breadcrumb start null and are attached later through their
        // setters.
        _name = name;
        _type = type;
    }

    /**
     * Release resources
     */
    protected void clear()
    {
        // Each part is cleared through its own clear before it is dropped. Afterwards the query
        // and first-hit accessors below throw NullPointerException until new criteria are set.
        if (_searchCriteria != null)
        {
            _searchCriteria.clear();
            _searchCriteria = null;
        }

        if (_breadcrumb != null)
        {
            _breadcrumb.clear();
            _breadcrumb = null;
        }
    }

    /**
     * Return name for this instance
     * @return display name for this instance
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Return the type of search
     * @return the name of the type
     */
    public String getType()
    {
        return _type;
    }

    /**
     * Return the context of this search
     * @return context
     */
    public Object getContext()
    {
        return _context;
    }

    /**
     * Set name for this instance
     * @param name name to be set
     */
    public void setName(String name)
    {
        _name = name;
    }

    /**
     * Set context for this instance
     * @param context context to be associated with this criteria
     */
    public void setContext(Object context)
    {
        _context = context;
    }

    /**
     * Retrieve the data scructure containing search criteria
     *
     * @return search criteria associated with this container
     */
    public SearchCriteria getSearchCriteria()
    {
        return _searchCriteria;
    }

    /**
     * Set the data structure containing search criteria
     *
     * @param searchCriteria criteria to be associated with this container
     */
    public void setSearchCriteria(SearchCriteria searchCriteria)
    {
        _searchCriteria = searchCriteria;
    }

    /**
     * Return breadcrumb associated with this criteria list
     *
     * @return breadcrumb
     */
    public BreadCrumb getBreadcrumb()
    {
        return _breadcrumb;
    }

    /**
     * Set breadcrumb for this criteria list
     *
     * @param breadcrumb
     */
    public void setBreadcrumb(BreadCrumb breadcrumb)
    {
        _breadcrumb = breadcrumb;
    }

    /**
     * Set search query 
     * 
     * @param query query to be set
     */
    public void setQuery(String query)
    {
        // The query and first-hit accessors delegate to the search criteria without a null check,
        // so criteria must be set first.
        _searchCriteria.setQuery(query);
    }

    /**
     * Return search query
     *
     * @return search query
     */
    public String getQuery()
    {
        return _searchCriteria.getQuery();
    }

    /**
     * Return first hit index
     *
     * @return first hit index
     */
    public int getFirstHit()
    {
        return _searchCriteria.getFirstHit();
    }

    /**
     * Set first hit index
     *
     * @param idx first hit index
     */
    public void setFirstHit(int idx)
    {
        _searchCriteria.setFirstHit(idx);
    }

    @Override
    public String toString()
    {
        // Returns the raw name. LocaleSearchContext overrides this to resolve it for display.
        return _name;
    }

    private static final long serialVersionUID = 1L;

    private String _name;
    private String _type;
    private Object _context = null;
    private SearchCriteria _searchCriteria = null;
    private BreadCrumb _breadcrumb = null;
}
