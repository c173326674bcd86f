package com.ixsadex.connectors;

/**
 * A connector failed to do what was asked.
 */
public class ConnectorException extends Exception {
  private static final long serialVersionUID = 1L;

  public ConnectorException(String message) {
    super(message);
  }
}
