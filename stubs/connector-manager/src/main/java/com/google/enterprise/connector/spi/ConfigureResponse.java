/*
 * A stand-in for the connector manager's ConfigureResponse (com.google.enterprise.connector.spi), which no
 * registry serves: a message and an HTML form snippet.
 */
package com.google.enterprise.connector.spi;

public class ConfigureResponse {

  private final String message;
  private final String formSnippet;

  public ConfigureResponse(String message, String formSnippet) {
    this.message = message;
    this.formSnippet = formSnippet;
  }

  public String getMessage() {
    return message;
  }

  public String getFormSnippet() {
    return formSnippet;
  }
}
