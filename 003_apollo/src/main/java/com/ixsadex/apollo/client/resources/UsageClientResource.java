/*
 * Declares the client view of the usage service under /usage. It lists usage metrics, returns an
 * identifier, lists counters, reads one counter and increments one by key. Sub-paths are joined
 * onto PATH, so getCounter("x") resolves to /usage/counters/x.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.MetricValue;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path(UsageClientResource.PATH)
@ServiceName(UsageClientResource.NAME)
public interface UsageClientResource
{

  static final String NAME = "usage";

  static final String PATH = "/usage";
  static final String ID_PATH = "/id";
  static final String COUNTERS_PATH = "/counters";

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  List<MetricValue> getUsageMetrics(@QueryParam("local") Boolean local, @QueryParam("includeServerInfo") Boolean includeServerInfo) throws RESTError;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Path(ID_PATH)
  String getUUID() throws RESTError;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Path(COUNTERS_PATH)
  List<String> getCounters() throws RESTError;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Path(COUNTERS_PATH + "/{key}")
  Long getCounter(@PathParam("key") String key) throws RESTError;

  @PUT
  @Consumes(MediaType.APPLICATION_JSON)
  @Path(COUNTERS_PATH + "/{key}")
  void incrementCounter(@PathParam("key") String key, Object value) throws RESTError;

}
