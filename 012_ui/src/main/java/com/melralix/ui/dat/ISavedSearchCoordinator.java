package com.melralix.ui.dat;

import com.melralix.ui.domain.SavedSearch;
import com.melralix.ui.exception.DataStoreException;

import java.io.Serializable;
import java.util.List;

/**
 * Saved searches per user id. Add and update return a list of saved searches rather than void.
 * contains looks for a name in a list the caller already holds.
 */
public interface ISavedSearchCoordinator extends Serializable {

	/**
	 * Retrieve the developer's saved searches
	 * @throws DataStoreException
	 */
	public List<SavedSearch> getSavedSearch(int userId)
	throws DataStoreException;
	
	/**
	 * Add search criteria including engines to a developer's
	 * saved searches.
	 * @throws DataStoreException
	 */
	public List<SavedSearch> addSavedSearch(int userId, SavedSearch search, int savedCount)
	throws DataStoreException;
	
	/**
	 * Update the member's saved searches.
	 * @throws DataStoreException
	 */
	public List<SavedSearch> updateSavedSearch(int userId, SavedSearch search)
	throws DataStoreException;

	/**
	 * Delete a saved search for a given developer.
	 * @throws DataStoreException
	 */
	public void deleteSavedSearch(int userId, SavedSearch search)
	throws DataStoreException;
	
	/**
	 * Check whether exits a saved search name
	 * @param name
	 */
	public boolean contains(List<SavedSearch> searches, String name);
}
