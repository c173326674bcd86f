/*
 * Declares read-only JSON lookups under /nodes: one keyed by string to URIs, its inverse keyed by
 * URI to strings, and a flat collection of host strings.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;

import java.net.URI;
import java.util.Collection;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ServiceName("nodes")
@Path("/nodes")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface NodesClientResource {
  /**
   * None of the three methods carries a Path, so each one maps a GET to /nodes itself.
   */
  @GET
  Map<String, Collection<URI>> up() throws RESTError;

  @GET
  Map<URI, Collection<String>> upByHost() throws RESTError;

  @GET
  Collection<String> hosts() throws RESTError;
}
