/*
 * Holds one JDBC connection to MySQL and the properties used to open it. The constructor checks
 * that the driver class loads and sets Unicode and UTF-8 defaults. The server, user and password
 * setters fill in the URL and credentials, which take effect the next time a connection is opened.
 * getConnection opens the connection lazily and reopens it once it is no longer valid; the helpers
 * here and the subclasses all go through it. The connection is shared by every call on the same
 * instance, and no method synchronizes access.
 */
package com.melralix.common.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class MySqlAdapter {

    /**
     * Subclasses use this separator to join and to split array columns. It is not final, so
     * changing it affects writing and reading alike.
     */
    static String _ARRAY_SEPARATOR = "|";
    private Connection _connection = null;
    private Properties _connectionProperties = new Properties();
    private String _dbServer = null;

    /**
     * Throws DbException if the MySQL driver class is not on the classpath. Loading the class also
     * registers it with DriverManager.
     */
    public static void checkDataDriver() throws DbException {
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    protected MySqlAdapter() throws DbException {
        //Make sure we have the data driver loaded.
        checkDataDriver();

        //Set the defaults for the connection properties
        _connectionProperties.put("useUnicode", "true");
        _connectionProperties.put("characterEncoding", "UTF-8");
        _connectionProperties.put("validationQuery", "/* ping */");

    }

    /**
     * This is the JDBC URL given to DriverManager; a change applies only when a new connection is
     * opened, not to one already open.
     */
    public void setDbServer(String dbServer) {
        _dbServer = dbServer;
    }
    
    public void setDbUser(String dbUser) {
        _connectionProperties.put("user", dbUser);
    }
    
    public void setDbPassword(String dbPass) {
        _connectionProperties.put("password", dbPass);
    }

    /**
     * Returns the cached connection while it is valid, otherwise opens a new one with the current
     * URL and properties. A caller that closes the returned connection only forces a reopen on the
     * next call.
     */
    protected Connection getConnection() throws DbException {
        try {
            // A timeout of 0 in isValid means no timeout. An invalid connection is closed
            // before it is replaced.
            if (_connection == null || !_connection.isValid(0)) {
                close();
                // If this throws, _connection stays null after close(), so the next call tries
                // again.
                _connection = DriverManager.getConnection(_dbServer, _connectionProperties);
            }
            
            return _connection;
        } catch (SQLException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Executes a prepared batch and then closes the statement. getConnection runs first, so a
     * connection failure is reported even when the statement is null.
     */
    protected void executeBatch(Statement batchStatement) throws DbException {
        Connection connection = getConnection();
        
        if(connection == null)
            return;
        
        if(batchStatement == null)
            return;
        
        try {
            batchStatement.executeBatch();
            batchStatement.close();
        } catch (SQLException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * The statement stays open because closing it would also close the returned ResultSet; the
     * caller owns both.
     */
    protected ResultSet query(String query) throws DbException {
        Connection connect = getConnection();

        if (connect != null) {
            try {
                Statement statement = connect.createStatement();
                return statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new DbException(ex.getMessage(), ex);
            }
        }
        
        return null;
    }

    protected void update(String query) throws DbException {
        Connection connect = getConnection();

        if (connect != null) {
            try {
                Statement statement = connect.createStatement();
                statement.executeUpdate(query);
                statement.close();
            } catch (SQLException ex) {
                throw new DbException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Errors on close are ignored, and the field is cleared in finally, so the next getConnection
     * always opens a fresh connection.
     */
    public void close() {
        try {
            if (_connection != null) {
               _connection.close();
            }

        } catch (SQLException e) {
        } finally {
           _connection = null;
        }
    }
}
