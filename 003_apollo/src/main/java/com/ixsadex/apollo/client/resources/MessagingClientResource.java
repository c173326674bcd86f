/*
 * Declares the JSON client contract for /messaging, which covers three things: registering and
 * editing message service configurations keyed by message type, reading their schemas, and sending
 * or managing scheduled messages. Service configuration lives under service/..., immediate and
 * triggered sends under send/..., and edits to scheduled items under schedule/{id}.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageException;
import com.ixsadex.apollo.common.models.MessageResponse;
import com.ixsadex.apollo.common.models.MessageServiceConfiguration;
import com.ixsadex.apollo.common.models.Schedule;
import com.ixsadex.apollo.pipeline.schema.ObjectType;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ServiceName("messaging")
@Path("/messaging")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface MessagingClientResource {

  /**
   * This method has no Path, so it answers a GET on /messaging itself.
   */
  @GET
  List<String> supportedMessageTypes();

  @GET
  @Path("service")
  List<MessageServiceConfiguration> serviceConfigurations();

  @POST
  @Path("service")
  void addService(MessageServiceConfiguration serviceConfiguration) throws MessageException, RESTError;

  /**
   * The messageType path segment binds to the parameter named id, and the configuration in the
   * body replaces the one stored under that type.
   */
  @PUT
  @Path("service/{messageType}")
  void updateService(@PathParam("messageType") String id, MessageServiceConfiguration serviceConfiguration) throws MessageException, RESTError;

  @DELETE
  @Path("service/{messageType}")
  void removeService(@PathParam("messageType") String id) throws MessageException, RESTError;

  /**
   * The literal segment "schema" keeps this route apart from service/{messageType}, so a message
   * type named schema is still reached here and not through updateService or removeService.
   */
  @GET
  @Path("service/schema/{messageType}")
  ObjectType getMessageServiceSchema(@PathParam("messageType") String id) throws RESTError;

  @GET
  @Path("service/schema")
  Map<String, ObjectType> listMessageServiceSchemas() throws RESTError;

  @POST
  @Path("send")
  MessageResponse send(List<Message> message) throws MessageException;

  @GET
  @Path("scheduled")
  Map<String, Schedule> scheduled() throws MessageException;

  /**
   * Both path segments are needed: messageType and id together select the scheduled item to send
   * now.
   */
  @PUT
  @Path("send/{messageType}/{id}")
  MessageResponse sendScheduled(@PathParam("messageType") String messageType, @PathParam("id") String id) throws MessageException;

  @PUT
  @Path("schedule/{id}")
  MessageResponse update(@PathParam("id") String id, Message message) throws MessageException;

  /**
   * destinationId has no annotation, so JAX-RS binds it from the request entity of the DELETE, not
   * from the path or query.
   */
  @DELETE
  @Path("schedule/{id}")
  MessageResponse deleteScheduledItem(@PathParam("id") String id, String destinationId) throws MessageException;
}
