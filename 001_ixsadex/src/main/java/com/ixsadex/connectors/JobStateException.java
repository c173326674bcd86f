package com.ixsadex.connectors;

/**
 * A request that the state of a crawl job does not allow (e.g. removing a data source whose job runs).
 */
public class JobStateException extends Exception {
  private static final long serialVersionUID = 1L;

  public JobStateException(String message) {
    super(message);
  }
}
