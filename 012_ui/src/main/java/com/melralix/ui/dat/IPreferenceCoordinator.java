/*
 * Serializable contract for stored Settings: one organisation-wide default set plus one set per
 * int user id, each readable and updatable. Adding a user's settings can report
 * ObjectExistedException, updating either kind can report ObjectNotFoundException, and every call
 * may fail with DataStoreException.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.exception.ObjectNotFoundException;

import java.io.Serializable;

public interface IPreferenceCoordinator extends Serializable {

	/**
	 * Obtain the organization preferences.
	 * @throws DataStoreException
	 */
	public Settings getDefaultPreference()
	throws DataStoreException;
	
	public Settings getPreference(int userId)
	throws DataStoreException;
	
	public void addPreference(int userId, Settings pref)
	throws DataStoreException, ObjectExistedException;
	
	/**
	 * Update the default preferences.
	 * @param preference
	 * @throws DataStoreException
	 */
	public void updateDefaultPreference(Settings preference)
	throws DataStoreException, ObjectNotFoundException;

	public void updatePreference(int userId, Settings preference)
	throws DataStoreException, ObjectNotFoundException;

}
