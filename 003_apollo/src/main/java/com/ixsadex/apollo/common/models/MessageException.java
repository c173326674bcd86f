package com.ixsadex.apollo.common.models;

/**
 * A message or message service could not be handled.
 */
public class MessageException extends Exception {
  private static final long serialVersionUID = 1L;

  public MessageException(String message) {
    super(message);
  }

  public MessageException(String message, Throwable cause) {
    super(message, cause);
  }

  public MessageException(Throwable cause) {
    super(cause);
  }
}
