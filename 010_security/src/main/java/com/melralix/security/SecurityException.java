package com.melralix.security;

/**
 * Thrown when a look-up in a security source (LDAP, Active Directory) fails.
 */
public class SecurityException extends Exception {
    public SecurityException(String msg) {
        super(msg);
    }

    public SecurityException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
