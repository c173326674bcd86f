package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.pipeline.Pipeline;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * filepath is bound from the query parameter named "id", not a path segment, as in GET
 * /pipeline-templates/query/search-defaults?id=...
 */
@ServiceName("query-pipeline-templates")
@Path("/pipeline-templates/query")
public interface QueryPipelineTemplateClientResource {

  /**
   * Get a search defaults template.
   *
   * @param filepath the id of the template
   * @return the pipeline template
   */
  @GET
  @Path("search-defaults")
  @Produces(MediaType.APPLICATION_JSON)
  Pipeline getSearchDefaultsTemplate(@QueryParam("id") String filepath) throws RESTError;
}
