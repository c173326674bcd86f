/*
 * Serializable contract that carries a SourceMgr through a getter and setter, reads and saves the
 * default sources as a single string, and returns the sources string for a given User; lookups may
 * report ObjectNotFoundException.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.SourceMgr;
import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;

import java.io.Serializable;

public interface ISourceCoordinator extends Serializable {

	public SourceMgr getSourceManager();
	public void setSourceManager(SourceMgr sourceMgr);

	public String getDefaultSources()
	throws DataStoreException, ObjectNotFoundException;
	
	public void saveDefaultSources(String sources)
	throws DataStoreException, ObjectNotFoundException;

	public String getSources(User user)
	throws DataStoreException, ObjectNotFoundException;
}
