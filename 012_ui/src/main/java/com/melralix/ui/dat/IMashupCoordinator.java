package com.melralix.ui.dat;

import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.service.IMashupService;

import java.util.List;

/**
 * Mashup services looked up by numeric id or by type string. A lookup with no matching row throws
 * ObjectNotFoundException. In MashupCoordinator, getMashupList closes the connection only when
 * closedConnect is true.
 */
public interface IMashupCoordinator {	
	/**
	 * Get a mashup service
	 * 
	 * @param id the mashup ID
	 * @return the matching mashup
	 * @throws DataStoreException
	 */
	public IMashupService getMashup(int id)
	throws  DataStoreException, ObjectNotFoundException;

	/**
	 * Get a mashup service  including servers information needed to query them
	 * 
	 * @param type the mashup type
	 * @return the matching mashup
	 * @throws DataStoreException
	 */
	public IMashupService getMashup(String type)
	throws  DataStoreException, ObjectNotFoundException;
	
	/**
	 * Add a new mashup service
	 * 
	 * @param mashup the mashup object to add
	 * @throws DataStoreException
	 */
	public IMashupService addMashup(IMashupService mashup)
	throws  DataStoreException, ObjectNotFoundException, ObjectExistedException;
	
	/**
	 * Update a mashup service
	 * 
	 * @param mashup the mashup object to update
	 * @throws DataStoreException
	 */
	public void updateMashup(IMashupService mashup)
	throws  DataStoreException, ObjectNotFoundException;
	
	/**
	 * Get a mashup service list
	 * @throws DataStoreException
	 */
	public List<IMashupService> getMashupList(boolean closedConnect) 
	throws  DataStoreException;
}
