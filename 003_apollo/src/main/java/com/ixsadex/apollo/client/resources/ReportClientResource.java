/*
 * Declares JSON report operations per collection under /reports. list names the reports of a
 * collection, run executes one report and returns buckets, and getDocuments pages through the
 * documents behind a token.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.reports.Bucket;
import com.ixsadex.apollo.solr.client.SearchAPI;
import com.sun.jersey.spi.resource.Singleton;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Singleton
@ServiceName("reports")
@Path("/reports")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface ReportClientResource {

  @GET
  @Path("{collection}")
  List<String> list(@PathParam("collection")String collectionId) throws Exception, RESTError;

  /**
   * report_spec has no annotation, so the whole request body is bound to it as a String.
   */
  @POST
  @Path("{collection}/{report}")
  List<Bucket> run(@PathParam("collection") String collectionId,
            @PathParam("report") String report,
            String report_spec) throws Exception, RESTError;

  /**
   * The token segment identifies the result set to page through. When the parameters are absent,
   * rows defaults to 10 and start to 0, so a bare GET asks for 10 documents starting at 0.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Path("{collection}/{report}/{token}")
  SearchAPI.SearchResponse.Response getDocuments(@PathParam("collection") String collectionId,
                        @PathParam("report") String report,
                        @PathParam("token") String token,
                        @QueryParam("rows") @DefaultValue("10") Integer rows,
                        @QueryParam("start") @DefaultValue("0") Integer start) throws Exception, RESTError;
}
