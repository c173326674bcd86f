package com.melralix.ui.domain;

import com.melralix.ui.event.SearchContextEvent;
import com.melralix.ui.event.SearchContextListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * This class is used to keep track of search data under an object.
 * An example is while browsing multiple search results.
 */
public class SearchContextMgr implements Serializable
{
    private static final long serialVersionUID = 1L;
    private List<SearchContext> _searchContexts     = new ArrayList<SearchContext>();
    private List<SearchContextListener> _searchContextListeners = null;
    /**
     * Index into _searchContexts. It can end up -1 or past the end after removals, and
     * getCurSearchContext then returns null.
     */
    private int                 _curSearchContext   = 0;
	
	public SearchContextMgr () {}

	public boolean isEmpty() { return _searchContexts.isEmpty(); }
	public int size() { return _searchContexts.size(); }

	// This is used for saved search which is a search using stored criteria saved by user in a saved search object.
	public void createSearchContext(SavedSearch search, String type, boolean search_specific) {		
		// Listeners are notified only after the context is in the list and holds its saved search,
		// so they see a complete context.
		SearchContext searchContext = createSearchContext(search.getName(), type, search_specific);
		searchContext.setContext(search);
		if ( _searchContextListeners == null ) return;
		synchronized( this ) {
			SearchContextEvent event = new SearchContextEvent( searchContext ) ;
			for ( SearchContextListener listener : _searchContextListeners ) {
				listener.addedSearchContext(event);
			}
		}
	}

	// Used for regular search
	public SearchContext createSearchContext(String name, String type, boolean search_specific) {
	    // Only the SavedSearch overload fires addedSearchContext; contexts created directly here
	    // raise no event.
	    SearchContext searchContext = search_specific == true ? new LocaleSearchContext(name, type) : new SearchContext(name, type);
		_searchContexts.add(searchContext);
		return searchContext;
	}

	/**
	 * Returns the live list, so changes made through it bypass listeners and the current index.
	 */
	public List<SearchContext> getSearchContexts() { return _searchContexts; }
	public int getCurSearchContextIndex() { return _curSearchContext; }

	/**
	 * Stored without a range check; listeners get an event with a null context when idx is out of
	 * range.
	 */
	public void setCurSearchContextIndex(int idx) { 
		_curSearchContext = idx; 
		if ( _searchContextListeners == null ) return;
		synchronized( this ) {
			SearchContextEvent event = new SearchContextEvent( getCurSearchContext() ) ;
			for ( SearchContextListener listener : _searchContextListeners ) {
				listener.selectedSearchContext(event);
			}
		}
	}

	public SearchContext getCurSearchContext() { 
		return getSearchContext( _curSearchContext ); 
	}
	public SearchContext getSearchContext(int idx) {
		if (idx >= 0 && idx < _searchContexts.size()) return _searchContexts.get(idx);
		return null;
	}
	
	/**
	 * This function is used to remove result(s) of the given type from the view.
	 * 
	 * @param type
	 */
	public void removeSearchContexts(String type) {
		int index = _curSearchContext;
		// idx-- after remove keeps the loop on the element that slid into the freed slot. The
		// selection moves down one when the selected entry itself or an entry before it is
		// removed, e.g. a selection of 0 becomes -1 when entry 0 is removed.
		for ( int idx = 0; idx < _searchContexts.size(); idx++ ) { 
			SearchContext searchContext = _searchContexts.get(idx);
			if ( searchContext.getType().equals(type) ) {
				searchContext.clear();
				if ( idx <= index ) index--;
				_searchContexts.remove(idx--); 
			}
		}
		// if currently selected tab has been removed or tab index changed, enforce firing of select event
		if ( index != _curSearchContext ) setCurSearchContextIndex(index);
	}


	/**
	 * This function removes saved search results that are no longer in the given list
	 * and adds results for saved searches not shown yet.
	 * 
	 * @param savedSearches
	 */
	public void updateSearchContexts(List<SavedSearch> savedSearches) {
		int index = _curSearchContext;
		for ( int idx = 0; idx < _searchContexts.size(); idx++ ) { 
			SearchContext searchContext = _searchContexts.get(idx);
			Object context = searchContext.getContext();
			// Only TabbedSavedSearch contexts are pruned; contexts holding anything else stay.
			if ( context != null && context instanceof TabbedSavedSearch ) {
				// A null list removes every TabbedSavedSearch context.
				if (
					    savedSearches == null
					 || !savedSearches.contains( (SavedSearch)context )
				) {
					searchContext.clear();
					if ( idx <= index ) index--;
					_searchContexts.remove(idx--); 
				}
			}
		}
		
		if ( savedSearches != null ) {
			for ( int idx = 0; idx < savedSearches.size(); idx++ ) {
				SavedSearch savedSearch = savedSearches.get(idx);

				// Matching is by name alone, so an existing context of any type with that name
				// suppresses creation.
				if ( exists(savedSearch.getName()) ) {
					continue;
				}

				// Create a new saved search and assign selected saved search
			    createSearchContext(savedSearch, "SavedSearchResults", false);
			}
		}

		// if currently selected tab has been removed or tab index changed, enforce firing of select event
		if ( index != _curSearchContext ) setCurSearchContextIndex(index);
	}

	/**
	 * Uses the same lock as the notification loops.
	 */
	public synchronized void addSearchContextListener(SearchContextListener listener) {
		if ( _searchContextListeners == null ) { 
			_searchContextListeners = new ArrayList();
		}
		_searchContextListeners.add(listener);
	}

	// Checks if a search context with the given name exists
	public boolean exists(String name) {
		for ( int idx = 0; idx < _searchContexts.size(); idx++ ) { 
			SearchContext searchContext = _searchContexts.get(idx);
			if ( searchContext.getName().equals(name) ) {
				return true;
			}
		}
		return false;
	}
}
