/*
 * Declares profile-based search under /collections/{collection}/query-profiles/{alias}/{handler}.
 * The collection comes first in the path here, while the pipeline resource puts the pipeline id
 * first. A GET takes its parameters from the injected RequestParams, and a form-encoded POST takes
 * them as a multivalued map. Neither method narrows the response media type.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.rest.RequestParams;
import com.ixsadex.apollo.security.AuthorizationContext;
import com.ixsadex.apollo.solr.response.WriteableResponse;
import com.sun.jersey.core.header.InBoundHeaders;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

/**
 * REST programmatic interface for querying Solr.
 */
@ServiceName("query-profiles")
@Path("/collections/{collection}/query-profiles")
public interface QueryProfileClientResource extends AbstractProfileClientResource {

  /**
   * Without a Produces annotation, any response type the WriteableResponse provider supports may
   * be negotiated, unlike the pipeline query, which lists application and text types.
   */
  @GET
  @Path("{alias}/{handler}")
  WriteableResponse query(@PathParam("collection") String collId,
                          @PathParam("alias") String id,
                          @PathParam("handler") String handler,
                          @Context RequestParams params,
                          @Context InBoundHeaders inBoundHeaders,
                          @Context AuthorizationContext authorizationContext)
    throws RESTError, IOException;

  /**
   * Only the Content-Type application/x-www-form-urlencoded selects this method. Its parameters
   * come from the body map rather than from RequestParams.
   */
  @POST
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Path("{alias}/{handler}")
  WriteableResponse queryWithPost(@PathParam("collection") String collId,
                                  @PathParam("alias") String id,
                                  @PathParam("handler") String handler,
                                  @Context InBoundHeaders headers,
                                  @Context AuthorizationContext authorizationContext,
                                  MultivaluedMap<String, String> params
  )
    throws RESTError, IOException;
}
