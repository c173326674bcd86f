package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The path puts the stage id before the collection: instances/{id}/{collection}/test. The wildcard
 * Consumes types accept any application or text body, but it is always bound to a List of
 * PipelineDocument.
 */
@ServiceName("index-stages")
@Path("/index-stages")
public interface IndexStageClientResource extends AbstractStageClientResource {


  /**
   * Test a transformation stage with the given documents
   *
   * @param id     the ID of the stage to test
   * @param collection id of the collection that backs the pipeline in which the stage is contained
   * @param documents a list of pipeline documents to run through the stage
   *
   * @return the documents after transformation
   */
  @POST
  @Path("instances/{id}/{collection}/test")
  @Consumes({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON, "application/*", "text/*"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON})
  List<PipelineDocument> testStage(@PathParam("id") String id, @PathParam("collection") String collection, List<PipelineDocument> documents)
    throws RESTError, IOException;
}
