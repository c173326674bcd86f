/*
 * Declares a JAX-RS client contract with one operation, which POSTs a JSON Feature to
 * /dynamicSchema/_changed and returns nothing, reporting failures as RESTError.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Feature;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ServiceName("dynamicSchema")
@Path("/dynamicSchema")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface ManagedSchemaClientResource {

  /**
   * The method-level Consumes repeats the interface-level JSON setting, so the accepted body type
   * stays JSON if either one is removed.
   */
  @POST
  @Path("_changed")
  @Consumes(MediaType.APPLICATION_JSON)
  public void changeCallback(Feature feature) throws RESTError;
}
