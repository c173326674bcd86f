/*
 * Declares the JSON schema contract for one collection, set by the {collection} path segment.
 * Fields and dynamic fields have parallel routes. The .schema suffixes return an ObjectType
 * description, the bare names return lists of fields, and POST adds, PUT updates by name, and
 * DELETE removes by name.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.DynamicField;
import com.ixsadex.apollo.common.models.Field;
import com.ixsadex.apollo.pipeline.schema.ObjectType;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ServiceName("schema")
@Path("/collections/{collection}/schema")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public interface SchemaClientResource {
  // The literal path fields.schema is distinct from fields, so it returns an ObjectType rather
  // than the list of Field entries.
  @GET
  @Path("fields.schema")
  ObjectType getSchema(@PathParam("collection") String collection) throws RESTError;

  @GET
  @Path("dynamicfields.schema")
  ObjectType getDynamicSchema(@PathParam("collection") String collection) throws RESTError;

  // Both listings take only the collection and return every entry, without paging.
  @GET
  @Path("fields")
  List<Field> getFields(@PathParam("collection") String collection) throws RESTError;

  @GET
  @Path("dynamicfields")
  List<DynamicField> getDynamicFields(@PathParam("collection") String collection) throws RESTError;

  // The Field in the body is added to the collection named in the path.
  @POST
  @Path("fields")
  void addField(@PathParam("collection") String collection, Field field) throws RESTError;

  @POST
  @Path("dynamicfields")
  void addDynamicField(@PathParam("collection") String collection, DynamicField dynamicField) throws RESTError;

  // This is the only method in the interface that declares Exception besides RESTError.
  @DELETE
  @Path("fields/{field}")
  void deleteField(@PathParam("collection") String collection, @PathParam("field") String field) throws RESTError, Exception;

  @DELETE
  @Path("dynamicfields/{field}")
  void deleteDynamicField(@PathParam("collection") String collection, @PathParam("field") String field) throws RESTError;

  // The existing field is chosen by the fieldName in the path. Its replacement comes from the
  // Field in the body.
  @PUT
  @Path("fields/{fieldName}")
  void updateField(@PathParam("collection") String collection, @PathParam("fieldName") String fieldName, Field field) throws RESTError;

  // This works like updateField, for dynamic fields: the fieldName in the path chooses the entry
  // and the DynamicField body replaces it.
  @PUT
  @Path("dynamicfields/{fieldName}")
  void updateDynamicField(@PathParam("collection") String collection, @PathParam("fieldName") String fieldName, DynamicField dynamicField) throws RESTError;
}
