/*
 * Carries one change of a data source to listeners; type and status are stored as plain strings
 * rather than as the Type and Status enums, so any string is kept.
 */
package com.ixsadex.connectors;

import com.ixsadex.common.models.DataSource;

/**
 * A change of a data source: its type (ADD, REMOVE, UPDATE), status, message and the data source.
 */
public class DataSourceEvent {
  public enum Type { ADD, REMOVE, UPDATE }

  /**
   * OK is the only status this enum names.
   */
  public enum Status { OK }

  private final String type;
  private final String status;
  private final String message;
  private final DataSource dataSource;

  /**
   * The message stays null.
   */
  public DataSourceEvent(String type, String status, DataSource ds) {
    this(type, status, null, ds);
  }

  public DataSourceEvent(String type, String status, String message, DataSource ds) {
    this.type = type;
    this.status = status;
    this.message = message;
    this.dataSource = ds;
  }

  public String getType() {
    return type;
  }

  public String getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  public DataSource getDataSource() {
    return dataSource;
  }
}
