/*
 * Exception carrying the ValidationErrors of a rejected request with status 400; RESTErrorMapper
 * adds them to the response body under "errors".
 */
package com.ixsadex.apollo.pipeline.schema.validation;

import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;

import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.Response;

/**
 * A request body that failed validation: reported as 400 Bad Request with its errors.
 */
public class RESTValidationError extends RESTError {
  private static final long serialVersionUID = 1L;

  private final List<ValidationError> errors;

  public RESTValidationError(ValidationError error) {
    this(Collections.singletonList(error));
  }

  public RESTValidationError(List<ValidationError> errors) {
    // The message lists each error through ValidationError.toString, e.g. "Validation failed:
    // [name: value.required ('name' is required)]".
    super(Response.Status.BAD_REQUEST, Errors.General, "Validation failed: " + errors);
    this.errors = errors;
  }

  public List<ValidationError> getErrors() {
    return errors;
  }
}
