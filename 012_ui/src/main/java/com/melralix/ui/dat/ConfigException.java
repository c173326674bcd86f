/*
 * Checked exception that Config throws when the configured search engine is unsupported.
 */
package com.melralix.ui.dat;

public class ConfigException extends Exception {
  public ConfigException() {
    super();
  }

  public ConfigException(String msg) {
    super(msg);
  }
}
