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
	 * @param login login name.
	 * @param password password.
	 * @param param search engine configuration.
	 */
	public String authenticate(String login, String password, Object param);
	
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
	 * @param params user defined parameters
	 */
	public String search(SearchCriteria criteria, Object params);
	
	/**
	 * Search using given parameters.
	 * 
	 * @param criteria search criteria
	 * @param login login name used for basic authentication
	 * @param password password used for basic authentication
	 */
	public String search(SearchCriteria criteria, String login, String password);
	
	/**
	 * Search using given parameters.
	 * 
	 * @param criteria search criteria
	 * @param params user defined parameters
	 * @param login login name used for basic authentication
	 * @param password password used for basic authentication
	 */
	public String search(SearchCriteria criteria, Object params, String login, String password);
	
	/**
	 * Search using the given query
	 * 
	 * @param q query
	 * @param params user defined parameters
	 */
	public String search(String q, Object params);
	
	/**
	 * Search using the given query.
	 * 
	 * @param q query
	 * @param login login name used for basic authentication
	 * @param password password used for basic authentication
	 */
	public String search(String q, String login, String password);
	
	/**
	 * Search using given parameters.
	 * 
	 * @param q query
	 * @param params user defined parameters
	 * @param login login name used for basic authentication
	 * @param password password used for basic authentication
	 */
	public String search(String q, Object params, String login, String password);
	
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
