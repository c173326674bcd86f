package com.ixsadex.connectors;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A failure concerning one data source, e.g. a job that did not stop in time.
 */
public class Error {
  private final String id;
  private final String message;

  public Error(String id, String message) {
    this.id = id;
    this.message = message;
  }

  @JsonProperty("id")
  public String getId() {
    return id;
  }

  @JsonProperty("message")
  public String getMessage() {
    return message;
  }
}
