/*
 * Holds the service name and API path of the reports service.
 */
package com.ixsadex.apollo.common;

public class ReportingConstants
{

  public static final String SERVICE_NAME = "reports";

  public static final String API_PATH = "/reports";
}
