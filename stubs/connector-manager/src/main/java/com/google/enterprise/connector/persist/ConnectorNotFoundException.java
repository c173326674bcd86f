/*
 * A stand-in for the connector manager's ConnectorNotFoundException (com.google.enterprise.connector.persist),
 * which no registry serves: thrown for a connector name the host does not hold.
 */
package com.google.enterprise.connector.persist;

public class ConnectorNotFoundException extends Exception {

  public ConnectorNotFoundException(String message) {
    super(message);
  }
}
