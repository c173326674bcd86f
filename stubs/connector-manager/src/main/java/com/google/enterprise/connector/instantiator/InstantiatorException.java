/*
 * A stand-in for the connector manager's InstantiatorException (com.google.enterprise.connector.instantiator),
 * which no registry serves.
 */
package com.google.enterprise.connector.instantiator;

public class InstantiatorException extends Exception {

  public InstantiatorException(String message) {
    super(message);
  }

  public InstantiatorException(String message, Throwable cause) {
    super(message, cause);
  }
}
