/*
 * Base class for the coordinator classes. It keeps one JDBC connection, opened on first use, and
 * the most recent statement, and offers plain and parameter-bound query and update helpers. The
 * first query or update opens the connection from the Config's server, user and password, and
 * later calls reuse it until close() or close(rs, true) drops it. Updates turn auto-commit off and
 * commit after each statement. Callers release result sets through close(rs, flag), which also
 * closes the stored statement, so a result set should be closed before the next call replaces that
 * statement.
 */
package com.melralix.ui.dat;

import com.melralix.ui.exception.DataStoreException;

import java.io.Serializable;
import java.net.ConnectException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DatAdapter implements Serializable {

	/**
	 * Dat Adapter allows accessing database via JDBC protocol.
	 */
	public static String EXCEPT_CODE_NOTEXISTED="NOTEXISTED";
	public static final String EXCEPT_CONNECTION = "ExceptConnect";
	
	/**
	 * Opened by whichever query or update runs first and shared by all later calls; null means the
	 * next call opens a new connection.
	 */
	private Connection	 _connect = null;
    private Config		 _config = null;
    /**
     * Holds the last statement created. close(rs, ...) and closeStatement release only this one,
     * and each new query or update overwrites it.
     */
    private Statement    _stmt = null;
    
	/**
	 * Loads the JDBC driver class by name. A missing class is rethrown as DataStoreException
	 * carrying its message.
	 */
	public static void checkDataDriver()  
	throws  DataStoreException {

		//check data driver
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			throw new DataStoreException(e.getMessage());
		}

    }
	
    protected DatAdapter()  {}
    
	protected DatAdapter(Config config)  {
		_config = config;
	}

	/**
	 * A new Config takes effect only at the next connect, because an already open connection is
	 * kept.
	 */
	public void setConfig(Config config) {
		_config = config;
	}
	
    //query to get a result set
    protected ResultSet query(String query)
	throws  SQLException, DataStoreException {
    	if (_connect == null) {
	    	String dbServer = _config.getDatabaseServer();
			String dbUser = _config.getDatabaseUser();
			String dbPassword = _config.getDatabasePassword();
			_connect = DriverManager.getConnection(dbServer, dbUser, dbPassword);
    	}
		//create statement
		_stmt = _connect.createStatement();
		//get result set
		return _stmt.executeQuery(query);
    }

    //query with bound parameters to get a result set
    protected ResultSet query(String query, Object... params)
	throws  SQLException, DataStoreException {
    	if (_connect == null) {
	    	_connect = DriverManager.getConnection(_config.getDatabaseServer(), 
	    				_config.getDatabaseUser(), _config.getDatabasePassword());
    	}
    	PreparedStatement stmt = _connect.prepareStatement(query);
    	_stmt = stmt;
    	// JDBC parameters are 1-based: params ("a", 5) bind "a" to the first ? and 5 to the
    	// second.
    	for (int idx = 0; idx < params.length; idx++)
    		stmt.setObject(idx + 1, params[idx]);
    	return stmt.executeQuery();
    }

    //update db
    protected void update(String query)
    throws SQLException {
    	if (_connect == null) {
	    	_connect = DriverManager.getConnection(_config.getDatabaseServer(), 
	    				_config.getDatabaseUser(), _config.getDatabasePassword());
    	}
    	
    	//set auto commit to false
    	_connect.setAutoCommit(false);
    	//create statement
    	_stmt = _connect.createStatement();
    	// The commit is reached only when executeUpdate succeeds; the finally block closes the
    	// statement either way.
    	try {
    		//update query
    		_stmt.executeUpdate(query);
    	
    		//commit
    		_connect.commit();
    	} finally {
    		closeStatement();
    	}
    }

    //update db with bound parameters
    protected void update(String query, Object... params)
    throws SQLException {
    	if (_connect == null) {
	    	_connect = DriverManager.getConnection(_config.getDatabaseServer(), 
	    				_config.getDatabaseUser(), _config.getDatabasePassword());
    	}
    	
    	_connect.setAutoCommit(false);
    	PreparedStatement stmt = _connect.prepareStatement(query);
    	_stmt = stmt;
    	try {
    		for (int idx = 0; idx < params.length; idx++)
    			stmt.setObject(idx + 1, params[idx]);
    		stmt.executeUpdate();

    		_connect.commit();
    	} finally {
    		closeStatement();
    	}
    }

    private void closeStatement() throws SQLException {
        try {
            _stmt.close();
        } finally {
            // Because this runs in finally, _stmt is null even when close() throws.
            _stmt = null;
        }
    }

    // A value quoted into SQL: MariaDB reads backslashes as escapes, so both they and quotes are
    // doubled.
    protected static String escapeSql(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

    //close ResultSet
    protected void close(ResultSet rs, boolean closedConnection) {
        // Errors while closing are ignored. The finally block still clears _stmt, and clears
        // _connect only when closedConnection is true, so the next call then reconnects.
        try {
            if (_stmt != null) 
            	_stmt.close();
            if (rs != null)
            	rs.close();
            //Note: check if to close connect
            if(_connect != null && closedConnection)
            	_connect.close();
        } catch (SQLException ex) {
        	//ignored
        } finally {
            //close statement by setting it as null
            if(_stmt != null)
            	_stmt = null;
 			//close connection
            if(closedConnection)
            	_connect = null;
        }
    }

    /**
     * Maps a ConnectException to the EXCEPT_CONNECTION code; any other exception yields its own
     * message.
     */
    protected String getErrorMessage(Exception ex) { 
    	if (ex instanceof ConnectException)
    		return EXCEPT_CONNECTION;   		
    	return ex.getMessage(); 
    }

    /**
     * _connect is nulled even if closing fails, so a second call finds nothing to close and does
     * nothing.
     */
    public void close() {
    	//close connect
    	try {
	        if(_connect != null)
	        	_connect.close();
	    } catch (SQLException ex) {
	    	//ignored
	    } finally {
	    	_connect = null;
	    }
    }
}
