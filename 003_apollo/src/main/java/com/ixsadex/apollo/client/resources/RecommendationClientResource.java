/*
 * Declares JSON recommendation lookups per collection under /recommend/{collection}. They map
 * queries to items, items to queries, items to items, and items to related items, and each returns
 * a RecommendationResponse typed by its kind of result. The parameter types differ from method to
 * method, which changes how an absent query parameter arrives.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.recommendation.DocumentResult;
import com.ixsadex.apollo.common.recommendation.QueryResult;
import com.ixsadex.apollo.common.recommendation.RecommendationResponse;
import com.ixsadex.apollo.common.recommendation.SolrResult;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@ServiceName("recommend")
@Path("/recommend")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public interface RecommendationClientResource {
  // rows, aggrRows and debug are boxed types, so an absent parameter arrives as null. Repeating fq
  // in the query string collects each value into the list.
  @GET
  @Path("{collection}/itemsForQuery")
  RecommendationResponse<DocumentResult> getItemsForQuery(@PathParam("collection") String collection, @QueryParam("q") String q, @QueryParam("rows") Integer rows, @QueryParam("fq") List<String> fq, @QueryParam("aggrRows") Integer aggrRows, @QueryParam("aggrType") String aggrType, @QueryParam("debug") Boolean debug)
    throws RESTError;

  // rows is a primitive int with no DefaultValue, so under JAX-RS an absent rows arrives as 0, not
  // null.
  @GET
  @Path("{collection}/queriesForItem")
  RecommendationResponse<QueryResult> getQueriesForItem(@PathParam("collection") String collection, @QueryParam("docId") String docId, @QueryParam("rows") int rows, @QueryParam("aggrType") String aggrType)
    throws RESTError;

  // Every numeric limit here is a primitive int, so any limit left out of the query string arrives
  // as 0.
  @GET
  @Path("{collection}/itemsForItem")
  RecommendationResponse<DocumentResult> getItemsForItem(@PathParam("collection") String collection, @QueryParam("docId") String docId, @QueryParam("shinglesLimit") int shinglesLimit, @QueryParam("termsLimit") int termsLimit, @QueryParam("aggrRows") int aggrRows, @QueryParam("rows") int rows, @QueryParam("aggrType") String aggrType)
    throws RESTError;

  @GET
  @Path("{collection}/relatedItems")
  RecommendationResponse<SolrResult> getRelatedItems(@PathParam("collection") String collection, @QueryParam("item") String item, @QueryParam("type") String type, @QueryParam("rows") int rows)
    throws RESTError;

  // This is a POST on /recommend with no parameters and no entity, and it returns nothing.
  @POST
  void postRecommendation()
    throws RESTError;
}
