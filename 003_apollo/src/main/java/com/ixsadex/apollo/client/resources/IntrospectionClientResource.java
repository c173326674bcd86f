package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.sun.jersey.spi.resource.Singleton;

import java.util.Map;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Singleton
@ServiceName("introspect")
@Path("/introspect")
public interface IntrospectionClientResource {

  /**
   * Lists the available services.
   *
   * @param localNodeOnly if true only the local node is interrogated.
   * @return a map of resources client reference name to resource descriptor.
   */
  @GET
  @Produces({MediaType.APPLICATION_JSON})
  Map<String, ResourceDescriptor> listServices(@QueryParam("local") @DefaultValue("false") Boolean localNodeOnly) throws RESTError;

  /**
   * A single segment after /introspect names one service. The bare path goes to listServices,
   * where local=true asks only the local node.
   */
  @GET
  @Path("{service}")
  @Produces({MediaType.APPLICATION_JSON})
  ResourceDescriptor getServiceInstance(@PathParam("service") String serviceName) throws RESTError;
}
