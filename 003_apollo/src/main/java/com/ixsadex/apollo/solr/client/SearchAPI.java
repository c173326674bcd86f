package com.ixsadex.apollo.solr.client;

/**
 * The search API's response types (named by the report client interface).
 */
public class SearchAPI {

  public static class SearchResponse {

    public static class Response {
    }
  }
}
