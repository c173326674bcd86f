package com.ixsadex.apollo.rest.providers;

import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.pipeline.schema.validation.RESTValidationError;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers a RESTError with its status and a JSON body: message, error code and component, and the
 * validation errors if any.
 */
@Provider
public class RESTErrorMapper implements ExceptionMapper<RESTError> {

  @Override
  public Response toResponse(RESTError error) {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("message", error.getMessage());
    if (error.getType() != null) {
      body.put("code", error.getType().getCode());
      body.put("component", error.getType().getComponent());
    }
    if (error instanceof RESTValidationError) {
      body.put("errors", ((RESTValidationError) error).getErrors());
    }
    return Response.status(error.getStatus()).type(MediaType.APPLICATION_JSON_TYPE).entity(body).build();
  }
}
