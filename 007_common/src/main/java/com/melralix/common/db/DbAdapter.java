/*
 * Declares the server, user and password setters that a database coordinator accepts.
 */
package com.melralix.common.db;

public interface DbAdapter {
    public void setDbServer(String dbServer);
    public void setDbUser(String dbUser);
    public void setDbPassword(String dbPass);
}
