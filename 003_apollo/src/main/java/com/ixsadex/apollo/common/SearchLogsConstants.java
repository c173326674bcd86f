/*
 * Holds the service name and API path of the searchLogs service.
 */
package com.ixsadex.apollo.common;

@SuppressWarnings("javadoc")
public class SearchLogsConstants
{
  public static final String SERVICE_NAME = "searchLogs";

  public static final String API_PATH = "/searchLogs";

}
