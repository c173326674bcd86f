/*
 * Declares how clients run searches through a query pipeline, addressed as
 * {id}/collections/{collection}/{handler}. GET and POST share that path and JAX-RS picks one by
 * HTTP method. GET reads its parameters from the injected RequestParams. POST reads them from a
 * form-encoded body. Both return a WriteableResponse whose media type is negotiated from any
 * application or text type.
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
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

/**
 * REST programmatic interface for querying through query pipelines.
 */
@ServiceName("query-pipelines")
@Path("/query-pipelines")
public interface QueryPipelineClientResource extends AbstractPipelineClientResource {
  @GET
  @Path("{id}/collections/{collection}/{handler}")
  @Produces({"application/*", "text/*"})
  WriteableResponse query(@PathParam("id") String id,
                          @PathParam("collection") String collId,
                          @PathParam("handler") String handler,
                          @Context RequestParams params,
                          @Context InBoundHeaders inBoundHeaders,
                          @Context AuthorizationContext authorizationContext)
    throws RESTError, IOException;

  /**
   * This is used when the parameters come in a form body, for example when they are too long for a
   * URL. They arrive as a MultivaluedMap, so repeated keys such as fq keep all their values.
   */
  @POST
  @Path("{id}/collections/{collection}/{handler}")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces({"application/*", "text/*"})
  WriteableResponse queryWithPost(@PathParam("id") String id,
                                  @PathParam("collection") String collId,
                                  @PathParam("handler") String handler,
                                  @Context InBoundHeaders headers,
                                  @Context AuthorizationContext authorizationContext,
                                  MultivaluedMap<String, String> params
  )
    throws RESTError, IOException;
}
