package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.query.QueryRequestAndResponse;
import com.ixsadex.apollo.rest.RequestParams;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

/**
 * Query stages are tested in two ways. POST /test runs a stage from the StageConfig in the body.
 * GET instances/{id}/test runs a stored stage by id.
 */
@ServiceName("query-stages")
@Path("/query-stages")
public interface QueryStageClientResource extends AbstractStageClientResource {

  /**
   * Test a transformation stage with the given request parameters
   *
   * @param collection The ID of the collection to query
   * @param queryRequest the configuration of the stage to test
   * @return the query request and stage response wrapped in an object
   */
  @POST
  @Path("/test")
  @Consumes({MediaType.APPLICATION_JSON})
  @Produces({MediaType.APPLICATION_JSON})
  QueryRequestAndResponse testStage(@QueryParam("collection") String collection,StageConfig queryRequest, @Context RequestParams queryParams, @Context HttpHeaders headers)
    throws RESTError;

  /**
   * Here the collection is a query parameter, unlike the index stage test, which takes it as a
   * path segment.
   */
  @GET
  @Path("instances/{id}/test")
  @Produces({MediaType.APPLICATION_JSON})
  QueryRequestAndResponse testStageInstance(@PathParam("id") String id, @QueryParam("collection") String collectionId, @Context RequestParams queryParams, @Context HttpHeaders headers)
    throws RESTError;


}
