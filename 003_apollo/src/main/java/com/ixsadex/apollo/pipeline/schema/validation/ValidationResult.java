package com.ixsadex.apollo.pipeline.schema.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors found by a validation; valid when there are none.
 */
public class ValidationResult {
  private final List<ValidationError> errors = new ArrayList<>();

  public boolean isValid() {
    return errors.isEmpty();
  }

  public List<ValidationError> getErrors() {
    return errors;
  }

  void add(ValidationError error) {
    errors.add(error);
  }
}
