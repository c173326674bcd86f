/*
 * Error kinds are made only through register, which keeps them in a process-wide map keyed by
 * component and code so no pair is used twice.
 */
package com.ixsadex.apollo.common.error;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A registered error kind: the component it belongs to, a code unique within that component, and
 * a message.
 */
public class ErrorType {
  /**
   * Keyed "component.code", for example "general.0" for Errors.General; a concurrent map lets
   * classes register from static initializers on different threads.
   */
  private static final Map<String, ErrorType> REGISTRY = new ConcurrentHashMap<>();

  private final String component;
  private final int code;
  private final String message;

  private ErrorType(String component, int code, String message) {
    this.component = component;
    this.code = code;
    this.message = message;
  }

  public static ErrorType register(String component, int code, String message) {
    ErrorType type = new ErrorType(component, code, message);
    // putIfAbsent keeps the first type, so registering "general" with 0 a second time throws and
    // leaves the earlier one in place.
    if (REGISTRY.putIfAbsent(component + "." + code, type) != null) {
      throw new IllegalStateException("Error code " + code + " is already registered for " + component);
    }
    return type;
  }

  public String getComponent() {
    return component;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return component + "." + code + ": " + message;
  }
}
