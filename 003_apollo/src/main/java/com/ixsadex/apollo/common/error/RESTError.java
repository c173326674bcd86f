package com.ixsadex.apollo.common.error;

import javax.ws.rs.core.Response;

/**
 * An error that a REST call reports with an HTTP status. It is a checked Throwable but not an
 * Exception, so callers name it apart from the exceptions they catch.
 */
public class RESTError extends Throwable {
  private static final long serialVersionUID = 1L;

  private final int status;
  private final ErrorType type;

  public RESTError(Response.StatusType status, ErrorType type, String message) {
    super(message);
    this.status = status.getStatusCode();
    this.type = type;
  }

  public RESTError(Response.StatusType status, ErrorType type, Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
    this.status = status.getStatusCode();
    this.type = type;
  }

  public int getStatus() {
    return status;
  }

  public ErrorType getType() {
    return type;
  }
}
