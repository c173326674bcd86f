package com.ixsadex.apollo.pipeline.schema.validation;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One failed check: the property (as a dotted path), an error code such as "value.required", and
 * a message.
 */
public class ValidationError {
  private final String key;
  private final String code;
  private final String message;

  @JsonCreator
  public ValidationError(@JsonProperty("key") String key, @JsonProperty("code") String code,
                         @JsonProperty("message") String message) {
    this.key = key;
    this.code = code;
    this.message = message;
  }

  @JsonProperty("key")
  public String getKey() {
    return key;
  }

  @JsonProperty("code")
  public String getCode() {
    return code;
  }

  @JsonProperty("message")
  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return key + ": " + code + " (" + message + ")";
  }
}
