/*
 * Reads and updates mashup service records through stored procedure calls on the DatAdapter
 * connection. Each row's parser column selects an IMashupService instance through
 * MashupBaseService.getInstance, which is then filled with the row's id, name, servers, type and
 * params. Single lookups and isExisted always close the connection when done; getMashupList closes
 * it only on request, and updateMashup closes it after every call. Missing rows surface as
 * ObjectNotFoundException, and SQL or instantiation failures as DataStoreException.
 */
package com.melralix.ui.dat;

import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.service.IMashupService;
import com.melralix.ui.service.MashupBaseService;
import com.melralix.ui.util.Info;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MashupCoordinator extends DatAdapter implements IMashupCoordinator {

	/**
	 * Column labels read from the procedure result sets.
	 */
	private static String FIELDNAME_ID = "mashup_id";
	private static String FIELDNAME_NAME = "name";
	private static String FIELDNAME_SERVERS = "servers";
	private static String FIELDNAME_TYPE = "mashup_type";
	private static String FIELDNAME_PARSER = "parser";
	private static String FIELDNAME_PARAMS = "params";
	
	public MashupCoordinator() { super(); }

	public MashupCoordinator(Config config) { super(config); }
	
	/**
	 * Returns null, not an empty list, when the procedure yields no rows. closedConnect decides
	 * whether the connection closes along with the result set, so a caller can run several reads
	 * on one connection.
	 */
	public List<IMashupService> getMashupList(boolean closedConnect) 
	throws  DataStoreException {
		ResultSet rs = null;

		try {
			rs = query("CALL getMashupList()");
			List<IMashupService> lst = null;
			while (rs.next()) {
				if (lst == null)
					lst = new ArrayList<IMashupService>();
				
				IMashupService mashup = null;
				try	{
					// Any failure creating the service for a parser value aborts the whole list as
					// a DataStoreException; the finally block still closes the result set.
					mashup = MashupBaseService.getInstance(rs.getString(FIELDNAME_PARSER));
				} catch (Exception ex) {
					throw new DataStoreException(ex);
				}
				mashup.setInfo(rs.getInt(FIELDNAME_ID), 
								rs.getString(FIELDNAME_NAME), 
								rs.getString(FIELDNAME_SERVERS), 
								rs.getString(FIELDNAME_TYPE), 
								rs.getString(FIELDNAME_PARAMS));
				lst.add(mashup);
			}
			
			return lst;
		} catch (SQLException e) {
            throw new DataStoreException(
            "Could not query supported languages! " +
            "The application will use only default supported language.", e);
        } finally {
        	if (rs != null) {
        		close(rs, closedConnect);
        		rs = null;
        	}
        }
	}
	
	/**
	 * Delegates to getMashupFromDat; an unknown id propagates as ObjectNotFoundException.
	 */
	public IMashupService getMashup(int id)
	throws  DataStoreException, ObjectNotFoundException {
		try	{
			return getMashupFromDat(id);  	
		} catch (ObjectNotFoundException e) {
			throw e;
		}
	}


	public IMashupService getMashup(String type)
	throws  DataStoreException, ObjectNotFoundException {
		try	{
			return getMashupFromDat(type);   	
		} catch (ObjectNotFoundException e) {
			throw e;
		}
	}

	/**
	 * Adding is not supported. Every call throws UnsupportedOperationException, which is
	 * unchecked, so none of the declared exceptions is ever raised.
	 */
	public IMashupService addMashup(IMashupService mashup)
	throws  DataStoreException, ObjectNotFoundException, ObjectExistedException {
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}
	
	public void updateMashup(IMashupService mashup)
	throws  DataStoreException, ObjectNotFoundException {
		// Locks the instance so two updates do not interleave on the shared connection and
		// statement fields. The five values bind in the order id, name, servers, type, params, and
		// the connection is closed afterwards whether or not the update succeeded.
		synchronized (this) {
	    	try {
	    		update("CALL updateMashup(?, ?, ?, ?, ?)", 
	    						mashup.getId(), 
	    						mashup.getName(), 
	    						mashup.getServers(), 
	    						mashup.getType(),
	    						mashup.getParams());
			} catch (SQLException ex) { 
				throw new DataStoreException(ex.getMessage());
			} finally {
		        //close connection
				close();
			}
		}
	}

	/**
	 * Returns true only when the procedure's first column is 1; no row at all raises
	 * ObjectNotFoundException instead of returning false. The id is an int, so concatenating it
	 * into the call text needs no quoting.
	 */
	protected boolean isExisted(int id)
	throws ObjectNotFoundException, DataStoreException { 
		ResultSet rs = null;
		boolean result = false;

		try {
			rs = query("CALL mashupExists(" + id + ")");
			if (!rs.next()) 
				throw new ObjectNotFoundException(EXCEPT_CODE_NOTEXISTED);
	
			result = (rs.getInt(1) == 1);	
		} catch (SQLException e) {
	    	throw new DataStoreException(e);
	    } finally {
	    	if (rs != null)
	    		close(rs, true);
	    }
		
		return result;
	}
	

	/**
	 * The id passed in, not a column, is stored on the result; the connection is always closed
	 * afterwards.
	 */
	protected IMashupService getMashupFromDat(int id)
	throws  DataStoreException, ObjectNotFoundException { 
		ResultSet rs = null;

		try {
			rs = query("CALL getMashup(" + id + ")");
			if (!rs.next()) 
				throw new ObjectNotFoundException(EXCEPT_CODE_NOTEXISTED);
	
			IMashupService mashup = null;
			try	{
				mashup = MashupBaseService.getInstance(rs.getString(FIELDNAME_PARSER));
			} catch (Exception ex) {
				throw new DataStoreException(ex);
			} 			
			
			mashup.setInfo(id, rs.getString(FIELDNAME_NAME), 
								rs.getString(FIELDNAME_SERVERS), 
								rs.getString(FIELDNAME_TYPE), 
								rs.getString(FIELDNAME_PARAMS));			
			return mashup;
		} catch (SQLException e) {
	    	throw new DataStoreException(e);
	    } finally {
	    	if (rs != null)
	    		close(rs, true);
	    }
	}
	
	protected IMashupService getMashupFromDat(String type)
	throws  DataStoreException, ObjectNotFoundException { 
		ResultSet rs = null;

		try {
			// The type string is bound as a parameter rather than concatenated. The argument, not
			// the row, supplies the stored type.
			rs = query("CALL getMashupFromType(?)", type);
			if (!rs.next()) 
				throw new ObjectNotFoundException(EXCEPT_CODE_NOTEXISTED);
	
			IMashupService mashup = null;
			try	{
				mashup = MashupBaseService.getInstance(rs.getString(FIELDNAME_PARSER));
			} catch (Exception ex) {
				throw new DataStoreException(ex);
			} 			
			
			mashup.setInfo(rs.getInt(FIELDNAME_ID), 
						   rs.getString(FIELDNAME_NAME), 
						   rs.getString(FIELDNAME_SERVERS), 
						   type,
						   rs.getString(FIELDNAME_PARAMS));			
			return mashup;
		} catch (SQLException e) {
	    	throw new DataStoreException(e);
	    } finally {
	    	if (rs != null)
	    		close(rs, true);
	    }
	}
}
