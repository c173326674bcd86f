/*
 * Reads and writes application options from the lang, sort and opt tables through the DatAdapter
 * connection. The list readers build domain objects row by row, while the opt readers return the
 * option_list column for a given option_code. Every read takes closedConnect to decide whether the
 * connection closes with the result set. This lets setParameterString test for a row with the
 * connection kept open, then update or insert on it. Writes are synchronized on the instance, and
 * only option codes listed in _options are inserted when missing.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.CodeType;
import com.melralix.ui.domain.HitsPerPage;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.domain.SupportedQueryLanguage;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OptionsCoordinator extends DatAdapter implements IOptionsCoordinator {

	
	/**
	 * Option codes that setParameterString may insert when no row exists yet; any other missing
	 * code is reported as not found.
	 */
	private static final String[] _options = new String[] 
	                                       {"vpc-displayed-fields"};
	public OptionsCoordinator() { super(); }

	public OptionsCoordinator(Config config) { super(config); }
	
	/**
	 * Each language gets the list size before insertion as its index, so rows become 0, 1, 2 in
	 * result order. An empty table raises ObjectNotFoundException, which is not an SQLException
	 * and so passes through the catch; the finally block still closes the result set.
	 */
	public List<CodeType> getLanguages(boolean closedConnect)
	throws DataStoreException, ObjectNotFoundException {
        //get supported languages
		ResultSet rs = null;
    	
        try {
            rs = query("select lang_code, lang_name from lang");
            List<CodeType> lst = null;
            while (rs.next()) {
            	if (lst == null)
            		lst = new ArrayList<CodeType>();
                SupportedQueryLanguage lang = new SupportedQueryLanguage(lst.size(), 
                									rs.getString("lang_code"), rs.getString("lang_name"));
                lst.add(lang);
            }
            
            if (lst == null)
            	throw new ObjectNotFoundException("Error loading search engine locale info");
            
            return lst;
        } catch (SQLException e) {
            throw new DataStoreException(getErrorMessage(e));
        } finally {
        	if (rs != null) {
        		close(rs, closedConnect);
        		rs = null;
        	}
        }
	}

	/**
	 * Returns null when the sort table has no rows. ordered and ascending count as true only when
	 * the column holds 1, and the id is read by position as column 1.
	 */
	public List<SortType> getSortTypes(boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException {

		ResultSet rs = null;
		try {
    		rs = query("select sort_id, name, ordered, ascending from sort");
        
    		List<SortType> lst = null;
    		while (rs.next()) {
    			if (lst == null)
    				lst = new ArrayList<SortType>();
	        	
    			SortType temp = new SortType(rs.getInt(1), rs.getString("name"), 
    							rs.getInt("ordered") == 1, 
    							rs.getInt("ascending") == 1);
    			lst.add(temp);
    		}
			
    		return lst;
    	} catch (SQLException e) {
            throw new DataStoreException(getErrorMessage(e));
        } finally {
        	if (rs != null) {
        		close(rs, closedConnect);
        		rs = null;
        	}
        }
	}
	
	/**
	 * Reads the single hitsPerPage row and splits its comma list. StringUtils.split drops empty
	 * tokens, so "10, 20,,50" gives 10, 20 and 50 after trimming. Returns null when the row is
	 * missing or has no tokens. A non-numeric entry throws NumberFormatException, which the
	 * SQLException handler does not convert.
	 */
	public List<HitsPerPage> getHitsPerPage(boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException {

		ResultSet rs = null;
		try {
    		rs = query("select option_list from opt where option_code = 'hitsPerPage'");
        
    		List<HitsPerPage> lst = null;
    		if (rs.next()) {
    			String[] options = StringUtils.split(rs.getString(1),',');
    			if (options.length > 0) {
    				if (lst == null)
    					lst = new ArrayList<HitsPerPage>();
        		
    				for (String opt : options) {
    					HitsPerPage temp = new HitsPerPage(Integer.parseInt(opt.trim()),
    													   null);
    					lst.add(temp);
    				}
    			}
    		}
			
    		return lst;
    	} catch (SQLException e) {
            throw new DataStoreException(getErrorMessage(e));
        } finally {
        	if (rs != null) {
        		close(rs, closedConnect);
        		rs = null;
        	}
        }
	}

	/**
	 * Returns the ui_lang option_list value; a missing row raises ObjectNotFoundException.
	 */
	public String getUiLanguage(boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException {
		ResultSet rs = null;
		try {
			rs = query("select option_list from opt where option_code = 'ui_lang'");
			if (!rs.next()) {
				throw new ObjectNotFoundException("Error loading UI locale info");
			}
			
			return rs.getString(1);
		} catch (SQLException e) {
			throw new DataStoreException(getErrorMessage(e));
		} finally {
        	if (rs != null) {
        		close(rs, closedConnect);
        		rs = null;
        	}
		}
	}
	
	/**
	 * A missing code raises ObjectNotFoundException whose message is the requested code itself.
	 */
	public String getParameterString(String param, boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException {
		ResultSet rs = null;
		try {
			rs = query("select option_list from opt where option_code = ?", param);
			if (!rs.next()) {
				throw new ObjectNotFoundException(param);
			}
			
			return rs.getString(1);
		} catch (SQLException e) {
			throw new DataStoreException(getErrorMessage(e));
		} finally {
        	if (rs != null) {
        		close(rs, closedConnect);
        		rs = null;
        	}
		}
	}
		
	public void setParameterString(String param, String value, boolean closedConnect) 
	throws  DataStoreException, ObjectNotFoundException {
		synchronized (this) {
			try {
				// This existence check passes false, so the update below reuses the same open
				// connection.
				getParameterString(param, false);
				update("update opt set option_list=? where option_code=?", value, param);
			} catch (ObjectNotFoundException ex) {
				// only known options may be added when missing
				if (!isAddingOptions(param))
					throw ex;
				// Example: an absent "vpc-displayed-fields" row is inserted with the given value,
				// while any other absent code rethrows.
				addParameterString(param, value, closedConnect);
			} catch (SQLException e) {
				throw new DataStoreException(getErrorMessage(e));
			} finally {
				// addParameterString may already have closed the connection; close() then finds
				// _connect null and does nothing.
				if (closedConnect)
					close();
			}
		}
	}

	public void addParameterString(String param, String value, boolean closedConnect) 
	throws  DataStoreException {
		synchronized (this) {
			try {
				
				// New rows always get user_id 1. The lock on this is reentrant, so the nested call
				// from setParameterString does not block.
				update("insert into opt (user_id, option_code, option_list) values (1, ?, ?)", param, value);
				
			} catch (SQLException e) {
				throw new DataStoreException(getErrorMessage(e));
			} finally {
				if (closedConnect)
					close();
			}
		}
	}

	/**
	 * Uses an exact, case-sensitive match against _options; a null param returns false because
	 * equals(null) is false.
	 */
	private boolean isAddingOptions(String param) {
		for (int idx = 0; idx < _options.length; idx++) {
			if (_options[idx].equals(param))
				return true;
		}
		
		return false;
	}
}
