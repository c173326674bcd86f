/*
 * Holds SearchCriteria objects in a map keyed by id, each created by reflection from the class
 * passed to setClass. setClass must come before init or createCriteria, and init must come before
 * getCriteria, because both fields start as null. init registers a single entry, under
 * "Verification".
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.preference.SearchCriteria;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class implements the search criteria coordinator interface.
 */
public class SearchCriteriaCoordinator implements ISearchCriteriaCoordinator, Serializable {
    public static final String SEARCH_CRITREA_DEFAULT = "Default";
    public static final String SEARCH_CRITREA_VERIFICATION = "Verification";
    /**
     * Stays null until init runs. Calling getCriteria before then throws NullPointerException.
     */
    HashMap<String, SearchCriteria> _criteria = null;
    private Class _cls = null;

    public SearchCriteriaCoordinator() {
        super();
    }

    public void setClass(Class cls) {
        _cls = cls;
    }

    /**
     * Gets the criteria based on criteria id.
     * @param id
     * @return
     */
    public SearchCriteria getCriteria(String id)
    {
        // An unknown id gives null.
        SearchCriteria search = _criteria.get(id);
        
        if (search != null)
            return(search);
        else
            return null;
    }
    
    public SearchCriteria createCriteria() throws InstantiationException, IllegalAccessException
    {
        // The class must be a SearchCriteria with an accessible no-argument constructor;
        // reflection failures surface as the declared exceptions. The new criteria starts at start
        // 0 and first hit 0, and it is not added to the map.
        SearchCriteria search = (SearchCriteria) _cls.newInstance();
        
        search.setStart(0);
        search.setFirstHit(0);
        return(search);
    }

    /**
     * This method is used to help initialize the ISearchCriteriaCoordinator object.
     */
    public void init() throws InstantiationException, IllegalAccessException
    {
        _criteria = new HashMap<String, SearchCriteria>();
        
        SearchCriteria search = (SearchCriteria) _cls.newInstance();
        
        search.setStart(0);
        search.setFirstHit(0);
        // Only the Verification key is filled, so getCriteria with SEARCH_CRITREA_DEFAULT returns
        // null.
        _criteria.put(SEARCH_CRITREA_VERIFICATION, search);
    }
}
