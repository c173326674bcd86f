/*
 * Fallback JAX-RS mapper. JAX-RS uses the mapper for the nearest superclass, so this one gets only
 * the exceptions that no more specific mapper, such as RESTErrorMapper, claims.
 */
package com.ixsadex.apollo.rest.providers;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers any other exception a resource throws with 500 and a JSON body naming it; JAX-RS's own
 * WebApplicationExceptions keep their response.
 */
@Provider
public class ExceptionResponseMapper implements ExceptionMapper<Exception> {
  private static final Logger log = LoggerFactory.getLogger(ExceptionResponseMapper.class);

  @Override
  public Response toResponse(Exception e) {
    // Keeps the status and entity the exception already carries, e.g. a 404, and does not log it.
    if (e instanceof WebApplicationException) {
      return ((WebApplicationException) e).getResponse();
    }
    log.warn("Request failed", e);
    Map<String, Object> body = new LinkedHashMap<>();
    // The body reads e.g. {"message": ..., "exception": "java.lang.IllegalStateException"}.
    body.put("message", e.getMessage());
    body.put("exception", e.getClass().getName());
    return Response.serverError().type(MediaType.APPLICATION_JSON_TYPE).entity(body).build();
  }
}
