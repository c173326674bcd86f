package com.melralix.ui.service.http;

import com.melralix.ui.dat.ISavedSearchCoordinator;
import com.melralix.ui.dat.SavedSearchCoordinator;
import com.melralix.ui.domain.SavedSearch;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.domain.SupportedQueryLanguage;
import com.melralix.ui.domain.User;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;
import com.sun.faces.util.MessageFactory;

import java.net.ConnectException;
import java.text.MessageFormat;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang.StringUtils;

/**
 * Provides basic functionality for performing an http search.
 */
public abstract class HttpSearchServiceBase extends HttpSecureRequestService implements HttpSearchService {
	
	private static final long serialVersionUID = 1L;
	
	private String _saveSearchName;
	/**
	 * Cache of the current user's saved searches; null means not loaded yet, and getSavedSearches
	 * fills it on first use.
	 */
	private List<SavedSearch> _savedSearches = null;
	private String _selectedSearch = null;
	/**
	 * -1 means no search is marked for deletion; deleteSearch treats that value as a no-op.
	 */
	private int _deletedId = -1;
	private boolean _includedSecurityTokens = true;
	
	public HttpSearchServiceBase() {
	}
	
	/** This method is unsupported for this class. */
	public String authenticate(String login, String password, Object param) {
		throw new UnsupportedOperationException("Unsupported yet.");
	}
	
	public boolean isIncludedSecurityTokens() {
		return this._includedSecurityTokens;
	}
	
	public void setIncludedSecurityTokens(boolean includedSecurityTokens) {
		this._includedSecurityTokens = includedSecurityTokens;
	}
	
	public String getSelectedSearch() {
		return this._selectedSearch;
	}
	
	public void resetSavedSearches() {
		// Clearing before dropping the reference also empties any list a caller got from
		// getSavedSearches, because that method hands out this same list. The next
		// getSavedSearches call reloads from the store.
		if(this._savedSearches != null) {
			this._savedSearches.clear();
			this._savedSearches = null;
		}
	}
	
	public void setSelectedSearch(String selectedSearch) {
		this._selectedSearch = selectedSearch;
	}
	
	/**
	 * Matches by exact, case-sensitive name. Returns an empty string, not null, when nothing is
	 * selected or no name matches.
	 */
	public String getSelectedSearchQuery() {
		if(StringUtils.isEmpty(this._selectedSearch) || this._savedSearches == null) {
			return "";
		}
		
		for(SavedSearch savedSearch : this._savedSearches) {
			if(savedSearch.getName().equals(this._selectedSearch)) {
				return savedSearch.getQuery();
			}
		}
		
		return "";
	}
	
	/**
	 * Same lookup as getSelectedSearchQuery, but returns null when nothing is selected or matched.
	 */
	public SavedSearch getSelectedSavedSearch() {
		if(StringUtils.isEmpty(this._selectedSearch) || this._savedSearches == null) {
			return null;
		}
		
		for(SavedSearch savedSearch : this._savedSearches) {
			if(savedSearch.getName().equals(this._selectedSearch)) {
				return savedSearch;
			}
		}
		
		return null;
	}
	
	public void setDeleteId(int id) {
		this._deletedId = id;
	}
	
	public int getDeleteId() {
		return this._deletedId;
	}
	
	/**
	 * Sends a query and returns a response, using the credentials of the current user if any.
	 * 
	 * Sort criterion is not specified.
	 */
	public String search( String query, Object params ) {
		// Without a logged-in user the search goes out with null credentials, so sendRequest adds
		// no Authorization header.
		User user = getUser();
		
		if( user != null ) {
			return search( query, params, user.getUsername(), user.getPassword() );
		}
		
		return search( query, params, null, null );
	}
	
	public String search( String query, String login, String password) {
		return search(query,null,login, password);
	}
	
	/**
	 * Sends a query and returns a response.
	 * 
	 * Uses the query language "en" and no first hit, hit count or sort criterion.
	 * 
	 * @param query      user's query
	 * @param params     user defined parameters
	 * @param login		 login name used for basic authentication
	 * @param password	 password used for basic authentication
	 * @return response to a query
	 */
	public String search( String query, Object params, String login, String password ) {
		return search( query,
		               params,
		               "en",
		               null,
		               login, password,
		               0,
		               0,
		               "",
		               false,
		               null,
		               null,
		               null);
	}
		
    /**
     * Sends a query and returns a response.
     * 
     * @param search Search criteria
     * @return response to a query
     */
	public String search( SearchCriteria search ) {
		return search( search, null);
	}
	
	 /**
     * Sends a query and returns a response.
     * 
     * @param search Search criteria
     * @param params user defined parameters
     * @return response to a query
     */
	public String search( SearchCriteria search, Object params ) {
		User user = getUser();
		
		if( user != null ) {
			return search( search, params, user.getUsername(), user.getPassword() );
		}
		
		return search( search, params, null, null );
	}
	
	  /**
     * Sends a query and returns a response.
     * 
     * @param search Search criteria
     * @param login		 login name used for basic authentication
	 * @param password	 password used for basic authentication
     * @return response to a query
     */
	public String search( SearchCriteria search, String login, String password ){
		return search( search, null,  login, password );
	}
	
	 /**
     * Sends a query and returns a response.
     * 
     * @param search Search criteria
     * @param params user defined parameters
     * @param login		 login name used for basic authentication
	 * @param password	 password used for basic authentication
     * @return response to a query
     */
	public String search( SearchCriteria search, Object params, String login, String password ) {
		return search( search, search.toString(), params, login, password );
	}
	
	/**
     * Sends a query and returns a response.
     * 
     * @param search Search criteria
     * @param query	user's query if it is a String; otherwise the criteria's text is used
     * @param params user defined parameters
     * @param login		 login name used for basic authentication
	 * @param password	 password used for basic authentication
     * @return response to a query
     */
	public String search( SearchCriteria search, Object query, Object params, String login, String password )
	{
		// Without preferences this falls back to the same defaults as the plain query overload:
		// language "en", no context, first hit 0, hit count 0, no sort and no refinement.
		Settings prefer = getPreference();
		
		if( prefer == null )
		{
			// query replaces the criteria's text only when it is a String; a value of any other
			// type is ignored.
			return search( (query instanceof String)?(String)query:search.toString(),
			               params, 
			               "en",
			               null, 
			               login, password, 
			               0,
			               0,
			               "",
			               false,
			               null, 
			               null,
			               null);
		}
		
		SortType sortType  = (SortType)prefer.getSortType();
		String sortBy      = "";
		boolean isAscending = false;
		
		if( sortType != null ) {
			isAscending = sortType.isAscending();
			// The sort key is the lowercased description, e.g. "Date" becomes "date". A key the
			// preferences do not list as sortable is sent as an empty string, but the direction is
			// still passed.
			sortBy = sortType.getDescription().toLowerCase();
			
			if( !prefer.isSortable(sortBy) ) {
				sortBy = "";
			}
		}
		
		return search( (query instanceof String)?(String)query:search.toString(),
		               params, ((SupportedQueryLanguage)prefer.getQueryLanguage()).getCode(),
		               (search!=null)?search.getContext():null,
		               login, password,
		               search.getFirstHit(),
		               prefer.getFullHits().getValue(),
		               sortBy,
		               isAscending,
		               (search!=null)?search.getNoq():null,
		               (search!=null)?search.getRefine():null, 
		               (search!=null)?search.getRefinements():null);
	}
	
	// Performs the actual search request; implemented by each search back end.
	protected abstract String search(
			String query,
			Object params,
			String language,
			String context,
			String login,
			String password,
			int firstHit, 
			int fullHits,
			String sortBy, 
			boolean isAscending,
			String noq,
			String refine,
			String refinements);
	
	/**
	 * Gets the error id displaying to the user for an exception.
	 * 
	 * @param ex   exception thrown.
	 * @return return the error message.
	 */
	public String getErrorId( Exception ex ) {
		// The certificate case is checked before generic connection failures. Return values are
		// message keys, with two exceptions: a NullPointerException yields an already formatted
		// display string, and the fallback returns the raw exception message, which can be null.
		if( ex instanceof SSLHandshakeException && StringUtils.contains( ex.getMessage(), "CertificateException" ) ) {
			return "ErrorCertException";
		}
		
		// Also matches exceptions whose message already carries this key, so the key survives
		// being rethrown.
		if( ex instanceof ConnectException || StringUtils.contains( ex.getMessage(), "ErrorServerConnect" ) ) {
			return "ErrorServerConnect";
		}
		
		if( ex instanceof NullPointerException ) {
			return MessageFormat.format( Info.getDisplayString("ErrorNullPointer"), ex.getMessage() );
		}
		
		if( StringUtils.contains( ex.getMessage(), "Server redirected too many" ) ) {
			return "ErrorTooManyRedirect";
		}
		
		return ex.getMessage();
	}
	
	/**
	 * Gets all the saved search of current login user.
	 * 
	 * @return all the saved search of current login user.
	 */
	public List<SavedSearch> getSavedSearches() {
		// Loaded at most once per instance until resetSavedSearches is called. A null return means
		// there is no user, no coordinator, or the load failed.
		if( _savedSearches != null ) {
			return _savedSearches;
		}
		
		User user = getUser();
		
		if( user == null ) {
			return null;
		}	
		
		SavedSearchCoordinator coor = (SavedSearchCoordinator)FacesContextHelper.getComponent( "#{applicationScope.savedSearchCoordinator}", 
		                                                                 SavedSearchCoordinator.class );
		
		if( coor == null ) {
			Logger.reportError( FacesContext.getCurrentInstance(), "ErrorSavedSearchLoad", true );
			return null;
		}
		
		try {
			_savedSearches = coor.getSavedSearch( user.getId() );
		}
		catch( DataStoreException ex ) {
			Logger.reportError( FacesContext.getCurrentInstance(), "ErrorSavedSearchLoad", ex );
		}
		
		return _savedSearches;
	}
	
	/**
	 * Checks if the search name(unique) exist within the session.
	 * 
	 * @param name name of a saved search.
	 * @return true: if the name exist; otherwise false.
	 */
	public boolean exists( String name ) {
		// Checks only the cached list; if it has not been loaded, this returns false without
		// reading the store. A missing coordinator surfaces as a validation failure.
		ISavedSearchCoordinator coor = (ISavedSearchCoordinator)FacesContextHelper.getComponent( "#{applicationScope.savedSearchCoordinator}", 
                                                                                   SavedSearchCoordinator.class );
    	                                           
    	if( coor == null )
    	{
    		throw new ValidatorException( MessageFactory.getMessage( FacesContext.getCurrentInstance(), 
    			                                                     Info.getDisplayString( "MsgAccessDatabase" ) ) );
    	}
    	
    	if( _savedSearches != null ) {
    		return coor.contains( _savedSearches, name );
    	}
    	
    	return false;
	}
	
	/**
	 * Saves user's search query.
	 * 
	 * @param savedSearch the saved search
	 */
	public void saveSearch(SavedSearch savedSearch ) {
		User user = getUser();
		
		if( user == null ) {
			return;
		}
		
		Settings prefer             = getPreference();
    	ISavedSearchCoordinator coor = (ISavedSearchCoordinator)FacesContextHelper.getComponent( "#{applicationScope.savedSearchCoordinator}", 
    			                                                                    SavedSearchCoordinator.class );
    	                                           
    	if( coor == null )
    	{
    		Logger.reportError( FacesContext.getCurrentInstance(), "ErrorSavedSearchSave", true );
    		return;
    	}
    	
    	try
    	{
    		// A name already in the cache means update, otherwise add; with no cache loaded the
    		// search is always added. The list the coordinator returns becomes the new cache.
    		if( _savedSearches != null && coor.contains( _savedSearches, savedSearch.getName() ) ) {
    			_savedSearches = coor.updateSavedSearch( user.getId(), savedSearch );
    		}
    		else {
    			// -1 is passed in place of the preference's saved-search count when no preferences
    			// are available.
    			_savedSearches = coor.addSavedSearch( user.getId(), savedSearch, (prefer == null) ? -1 : prefer.getNumSavedSearches() );
    		}
    	}
    	catch( DataStoreException ex )
    	{
    		Logger.reportError( FacesContext.getCurrentInstance(), "ErrorSavedSearchSave", true );
    	}
	}
	
	/**
	 * Deletes the search based on the id.
	 * 
	 * @param id the primary key to delete.
	 */
	public void deleteSearch( int id ) {
		// -1 matches the initial delete id, so an id that was never set does nothing.
		if( id == -1 ) {
			return;
		}
		
		User user = getUser();
		
		if( user == null ) {
			return;
		}
		
    	ISavedSearchCoordinator coor = (ISavedSearchCoordinator)FacesContextHelper.getComponent( "#{applicationScope.savedSearchCoordinator}", 
    			                                                                    SavedSearchCoordinator.class );
    	                                           
    	if( coor == null )
    	{
    		Logger.reportError( FacesContext.getCurrentInstance(), "ErrorSavedSearchSave", true );
    		return;
    	}
    	
    	try
    	{
    		if( _savedSearches != null ) {
    			// The entry leaves the cached list before the store call, so if the store delete
    			// fails it is still gone from the cache until the next reload. Ids not in the
    			// cache are never deleted.
    			SavedSearch savedSearch = removeSavedSearch( _savedSearches, id );
    			
    			if( savedSearch != null ) {
    				coor.deleteSavedSearch( user.getId(), savedSearch );
    			}
    		}
    	}
    	catch( DataStoreException ex )
    	{
    		Logger.reportError( FacesContext.getCurrentInstance(), "ErrorSavedSearchSave", true );
    	}
	}
	
	/**
	 * Updates search into data store.
	 * 
	 * after modifying a saved search, you must call this method to update it so the changes take effects.
	 */
	public void updateSearches() {
		User user = getUser();
		
		if( user == null ) {
			return;
		}
		
    	ISavedSearchCoordinator coor = (ISavedSearchCoordinator)FacesContextHelper.getComponent( "#{applicationScope.savedSearchCoordinator}", 
    			                                                                    SavedSearchCoordinator.class );
    	                                           
    	if( coor == null )
    	{
    		Logger.reportError( FacesContext.getCurrentInstance(), "ErrorSavedSearchSave", true );
    		return;
    	}
    	
    	try
    	{
    		if( _savedSearches != null ) {
    			int userId = user.getId();
    			
    			// Writes stop at the first DataStoreException, so later entries stay unwritten.
    			// The list the coordinator returns is not kept here.
    			for( SavedSearch savedSearch : _savedSearches ) {
    				coor.updateSavedSearch( userId, savedSearch );
    			}
    		}
    	}
    	catch( DataStoreException ex )
    	{
    		Logger.reportError( FacesContext.getCurrentInstance(), "ErrorSavedSearchSave", true );
    	}
	}
	
	/**
	 * Gets the saved search name
	 * 
	 * @return the name
	 */
	public String getSaveSearchName() {
		return this._saveSearchName;
	}
	
	/**
	 * Sets the saved search name
	 * 
	 * @param name the name
	 */
	public void setSaveSearchName(String name) {
		this._saveSearchName = name;
	}
	
	private SavedSearch removeSavedSearch( List<SavedSearch> lst, int id )
	{
		// Removing inside the for-each loop works only because the method returns right away;
		// iterating on after remove would throw ConcurrentModificationException. Only the first
		// entry with the id is removed.
		for( SavedSearch savedSearch : lst ) {
			if( savedSearch.getId() == id ) {
				lst.remove( savedSearch );
				return savedSearch;
			}
		}
		
		return null;
	}
}
