package com.ixsadex.apollo.common;

public class SchemaFeatureConstants
{
  // Constants for dynamically modifying a collection schema
  public static final String API_PATH = "/dynamicSchema";

  /**
   * The service name and API path differ only by the leading slash.
   */
  public static final String SERVICE_NAME = "dynamicSchema";
}
