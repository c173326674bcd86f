package com.melralix.ui.dat;

import com.melralix.ui.domain.CodeType;
import com.melralix.ui.domain.HitsPerPage;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;

import java.io.Serializable;
import java.util.List;

/**
 * Options kept in table opt, plus the language, sort and page-size lists. closedConnect says
 * whether the connection closes after the call. Pass false to run several calls on one connection,
 * then call close(). setParameterString adds a missing parameter only for known option codes.
 */
public interface IOptionsCoordinator extends Serializable {

	/**
	 * Find supported locales for a search engine.
	 * @throws DataStoreException
	 */
	public List<CodeType> getLanguages(boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException;

	/**
	 * The list of hits to display per page
	 * @throws DataStoreException
	 */
	public List<HitsPerPage> getHitsPerPage(boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException;

	/**
	 * The list of sort types that can be applied to the results.
	 * @throws DataStoreException
	 */
	public List<SortType> getSortTypes(boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException;

	/**
	 * Find the locale for the UI.
	 * @throws DataStoreException
	 */
	public String getUiLanguage(boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException;
	
	/**
	 * Add application parameter to table 'opt'
	 * @param param
	 * @param value
	 * @throws DataStoreException
	 */
	public void addParameterString(String param, String value, boolean closedConnect) 
	throws  DataStoreException;
	
	/**
	 * Find a text based VPC parameter
	 * @param param
	 * @throws DataStoreException
	 */
	public String getParameterString(String param, boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException;
	
	/**
	 * Update a text based VPC parameter
	 * @param param
	 * @throws DataStoreException
	 */
	public void setParameterString(String param, String value, boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException;
	
	/**
	 * Close database connection
	 *
	 */
	public void close();

}
