/*
 * Contract for listing SessTracker records, optionally with a caller-given order string, and for
 * adding or updating one record; both list calls also take a closedConnect flag.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.SessTracker;
import com.melralix.ui.exception.DataStoreException;

import java.util.List;

public interface ISessTrackerCoordinator {
	public List<SessTracker> getSessTrackers(boolean closedConnect)
	throws DataStoreException;
	
	public List<SessTracker> getSessTrackers(String order, boolean closedConnect)
	throws  DataStoreException;

	public void addSessTracker(SessTracker tracker)
	throws  DataStoreException;
	
	public void updateSessTracker(SessTracker tracker)
	throws  DataStoreException;
}
