/*
 * Thrown with the list of validation errors found for a data source; the list is kept as given and
 * is also written into the message text.
 */
package com.ixsadex.connectors;

import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;

import java.util.List;

/**
 * A data source failed validation against its type.
 */
public class DataSourceValidationException extends Exception {
  private static final long serialVersionUID = 1L;

  private final List<ValidationError> errors;

  public DataSourceValidationException(List<ValidationError> errors) {
    super("Invalid data source: " + errors);
    this.errors = errors;
  }

  public List<ValidationError> getErrors() {
    return errors;
  }
}
