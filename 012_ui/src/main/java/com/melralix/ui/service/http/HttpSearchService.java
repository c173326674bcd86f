package com.melralix.ui.service.http;

import com.melralix.ui.domain.SavedSearch;
import com.melralix.ui.domain.preference.SearchCriteria;

import java.util.List;

/**
 * Http service for providing searching options.
 * 
 */
public interface HttpSearchService extends HttpRequestService {
	
	/**
	 * Perform user authentication.
	 * 
	 * @param directory directory.
	 * @param serviceid service id.
	 * @param userCoord User coordinator to get username and password.
	 */
	public String authenticate(String directory, String serviceid, Object userCoord);
	
	/**
	 * Specify if the security token should be included in search.
	 * 
	 * @return
	 */
	public boolean isIncludedSecurityTokens();
	
	/**
	 * Specify if the security token should be included in search.
	 * 
	 * @param include
	 */
	public void setIncludedSecurityTokens(boolean include);
	
	/**
	 * Search using given parameters.
	 * 
	 * @param criteria search criteria
	 */
	public String search(SearchCriteria criteria);
	
	/**
	 * Search using given parameters.
	 * 
	 * @param criteria search criteria
	 * @param userCoord User coordinator to retrieve credential information from database.
	 */
	public String search(SearchCriteria criteria, Object userCoord);
	
	/**
	 * Search using given parameters.
	 * 
	 * @param criteria search criteria
	 * @param sortField sort field.
	 * @param sortOrder sort order which could be 'asc' or 'desc'
	 */
	public String search(SearchCriteria criteria, String sortField, String sortOrder);
	
	/**
	 * Search using given parameters.
	 * 
	 * @param criteria search criteria
	 * @param userCoord User coordinator to retrieve credential information from database.
	 * @param sortField sort field.
	 * @param sortOrder sort order.
	 */
	public String search(SearchCriteria criteria, Object userCoord, String sortField, String sortOrder);
	
	/**
	 * Search using the given query
	 * 
	 * @param q query
	 * @param userCoord User coordinator to retrieve credential information from database.
	 */
	public String search(String q, Object userCoord);
	
	/**
	 * Search using the given query.
	 * 
	 * @param q query
	 * @param sortField sort field.
	 * @param sortOrder sort order which could be 'asc' or 'desc'
	 */
	public String search(String q, String sortField, String sortOrder);
	
	/**
	 * Search using given parameters.
	 * 
	 * @param q query
	 * @param userCoord User coordinator to retrieve credential information from database.
	 * @param sortField sort field 
	 * @param sortOrder sort order which could be 'asc' or 'desc'
	 */
	public String search(String q, Object userCoord, String sortField, String sortOrder);
	
	/**
	 * Get returned query string used for searching.
	 * 
	 * @return
	 */
	public String getSelectedSearchQuery();
	
	/**
	 * Get selected search query name.
	 * 
	 * @return
	 */
	public String getSelectedSearch();
	
	/**
	 * set selected search name and update selected search query.
	 * @param selectedSearch
	 */
	public void setSelectedSearch(String selectedSearch);
	
	/**
	 * Get search name that is to be saved.
	 * 
	 * @return
	 */
	public String getSaveSearchName();
	
	/**
	 * Set search name that is to be saved.
	 * 
	 * @param name
	 */
	public void setSaveSearchName(String name);

	/**
	 * Get the selected search query.
	 * 
	 * @return
	 */
	public SavedSearch getSelectedSavedSearch();
	
	/**
	 * Clear any saved searches.
	 * 
	 */
	public void resetSavedSearches();
	

	/**
	 * Get a current list of all saved searches.
	 * 
	 * @return
	 */
	public List<SavedSearch> getSavedSearches();
	
	/**
	 * If a saved search with <code>name</code> exists.
	 * 
	 * @param name
	 * @return
	 */
	public boolean exists(String name);
	
	/**
	 * Save a search and updates list of saved searches.
	 * 
	 * @param savedSearch A saved search.
	 */
	public void saveSearch(SavedSearch savedSearch);

	/**
	 * Set id to delete a saved search.
	 * 
	 * @param deleteId A delete id.
	 */
	public void setDeleteId(int deleteId);
	
	/**
	 * Get id to delete a saved search.
	 * 
	 * @return deleteId A delete id.
	 */
	public int getDeleteId();

	/**
	 * Delete a search based on an id and updates list of saved searches.
	 * 
	 * @param id Id of search to delete.
	 */
	public void deleteSearch(int id);	
	
	/**
	 * Get Map field value based on provided field name.
	 * 
	 * @param fieldName Field to lookup map.
	 * @return Map field to use.
	 */
	public String getMapField(String fieldName);
	
	/**
	 * Update selected searches.
	 */
	public void updateSearches();
}
