package com.melralix.ui.dat;

import com.melralix.ui.domain.preference.SearchCriteria;

/**
 * setClass must be called before createCriteria. createCriteria builds a new instance of that
 * class reflectively, hence the reflection exceptions.
 */
public interface ISearchCriteriaCoordinator {

	/**
	 * Setter injection to initialize a criteria of a given type.
	 * 
	 * @param cls the search criteria class
	 */
	public void setClass(Class cls);
	
	/**
	 * Get the search criteria.
	 */
	public SearchCriteria getCriteria(String sessId);
	
	/**
	 * Initialize a new SearchCriteria object for a search request.
	 * @throws InstantiationException 
	 * @throws IllegalAccessException 
	 */
	public SearchCriteria createCriteria() 
	throws InstantiationException, IllegalAccessException;
	
}
