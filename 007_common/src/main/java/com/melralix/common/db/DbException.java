package com.melralix.common.db;

/**
 * Thrown when a database call of a coordinator fails.
 */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
