package com.ixsadex.apollo.common.error;

/**
 * Errors shared by all services.
 */
public class Errors {
  public static final String COMPONENT = "general";

  public static final ErrorType General = ErrorType.register(COMPONENT, 0, "A general error occurred");
}
