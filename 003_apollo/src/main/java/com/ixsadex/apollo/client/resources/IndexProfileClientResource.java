package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.rest.RequestParams;
import com.ixsadex.apollo.security.AuthorizationContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * Index profiles live under a collection, and the {alias} segment selects the profile. Two methods
 * share POST {alias}/index, and JAX-RS picks one by the request Content-Type. Ixsadex and Solr
 * document types bind straight to a List of PipelineDocument in indexPipelineDocument. JSON, CSV
 * and other text or application types go to index() as a raw stream. The qs=0.9 on the Ixsadex
 * type makes content negotiation prefer the other listed types when a client accepts several.
 */
@ServiceName("index-profiles")
@Path("/collections/{collection}/index-profiles")
public interface IndexProfileClientResource extends AbstractProfileClientResource {

  /**
   * Index a List of PipelineDocument entity within the provided index profiles context.
   *
   * @param collId the collection in which this profile is defined
   * @param id    the id of the index profile to use
   * @param simulate set if the call not to send any data to Solr and just return result of the pipeline. Default is False.
   * @param echo echo flag.  Default is True.
   * @param bufferDocsForSolr set if Solr will buffer indexed documents or not. Default is False.
   * @param eventsCollection The collection ID to which events will be sent. This parameter is optional
   * @param eventsPipeline The ID of the events Index Pipeline. This parameter is optional
   * @param eventTypes the event types to generate. This parameter is optional
   * @param body a list of pipeline documents to index
   *
   * @return the list of PipelineDocument processed by this profile
   */
  @POST
  @Path("{alias}/index")
  @Consumes({
      "application/vnd.ixsadex-document;qs=0.9", // gives less priority to this type
      "application/vnd.solr-document"})
  @Produces({
      "application/vnd.ixsadex-document;qs=0.9", // gives less priority to this type
      MediaType.APPLICATION_JSON,
      "application/vnd.solr-document"})
  List<PipelineDocument> indexPipelineDocument(
      @PathParam("collection") String collId,
      @PathParam("alias") String id,
      @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
      @QueryParam("echo") @DefaultValue("true") Boolean echo,
      @QueryParam("bufferDocsForSolr") @DefaultValue("false") Boolean bufferDocsForSolr,
      @QueryParam("eventsCollection") String eventsCollection,
      @QueryParam("eventsPipeline") String eventsPipeline,
      @QueryParam("eventTypes") String eventTypes,
      List<PipelineDocument> body,
      @Context RequestParams requestParams,
      @Context AuthorizationContext authorizationContext
  ) throws RESTError, IOException;

  /**
   * Index one PipelineDocument or a list of PipelineDocument entity within the provided index profiles context.
   *
   * @param collId the collection in which this profile is defined
   * @param id    the id of the index profile to use
   * @param contentType the content type of the request body
   * @param simulate set if the call not to send any data to Solr and just return result of the pipeline. Default is False.
   * @param echo echo flag.  Default is True.
   * @param bufferDocsForSolr set if Solr will buffer indexed documents or not. Default is False.
   * @param eventsCollection The collection ID to which events will be sent. This parameter is optional
   * @param eventsPipeline The ID of the events Index Pipeline. This parameter is optional
   * @param eventTypes the event types to generate. This parameter is optional
   * @param pipeDocStream a stream of pipeline documents
   *
   * @return the list of PipelineDocument processed by this profile
   */
  @POST
  @Path("{alias}/index")
  @Consumes({
      MediaType.APPLICATION_JSON,
      "text/json",
      "text/csv",
      "application/*",
      "text/*"})
  @Produces({
      "application/vnd.ixsadex-document;qs=0.9", // gives less priority to this type
      MediaType.APPLICATION_JSON,
      "application/vnd.solr-document"})
  List<PipelineDocument> index(
      @PathParam("collection") String collId,
      @PathParam("alias") String id,
      @HeaderParam("Content-Type") MediaType contentType,
      @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
      @QueryParam("echo") @DefaultValue("true") Boolean echo,
      @QueryParam("bufferDocsForSolr") @DefaultValue("false") Boolean bufferDocsForSolr,
      @QueryParam("eventsCollection") String eventsCollection,
      @QueryParam("eventsPipeline") String eventsPipeline,
      @QueryParam("eventTypes") String eventTypes,
      InputStream pipeDocStream,
      @Context RequestParams requestParams,
      @Context AuthorizationContext authorizationContext
  ) throws RESTError, IOException;

  /**
   * Use to debug a index profile.
   * simulate=false, echo=true, and bufferDocsForSolr=false is the default. Will return debug documents after running through the pipeline
   *
   * @param collId        the collection in which this profile is defined
   * @param id     the id of the index profile
   * @param simulate set if the call not to send any data to Solr and just return result of the pipeline.
   * @param echo echo flag.  Default is True.
   * @param bufferDocsForSolr set if Solr will buffer indexed documents or not. Default is False.
   * @param eventsCollection The collection ID to which events will be sent. This parameter is optional
   * @param eventsPipeline The ID of the events Index Pipeline. This parameter is optional
   * @param eventTypes the event types to generate. This parameter is optional
   * @param documents documents for debugging.
   * @return The resulting PipelineDocument post transformations
   */
  @POST
  @Path("{alias}/debug")
  @Consumes({
      "application/vnd.ixsadex-document;qs=0.9", // gives less priority to this type
      MediaType.APPLICATION_JSON})
  @Produces({
      "application/vnd.ixsadex-document;qs=0.9", // gives less priority to this type
      MediaType.APPLICATION_JSON,
      "application/vnd.solr-document"})
  IndexPipelineClientResource.IndexPipelineDebugResponse debug(
      @PathParam("collection") String collId,
      @PathParam("alias") String id,
      @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
      @QueryParam("echo") @DefaultValue("true") Boolean echo,
      @QueryParam("bufferDocsForSolr") @DefaultValue("false") Boolean bufferDocsForSolr,
      @QueryParam("eventsCollection") String eventsCollection,
      @QueryParam("eventsPipeline") String eventsPipeline,
      @QueryParam("eventTypes") String eventTypes,
      List<PipelineDocument> documents,
      @Context RequestParams requestParams,
      @Context AuthorizationContext authorizationContext
  ) throws RESTError, IOException;

}
