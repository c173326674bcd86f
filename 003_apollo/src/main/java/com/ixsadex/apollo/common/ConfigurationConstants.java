/*
 * Holds the ZooKeeper node and the API name for the configurations service.
 */
package com.ixsadex.apollo.common;

@SuppressWarnings("javadoc")
public class ConfigurationConstants
{

  public static final String ZK_CONFIGURATIONS_PATH = "/configurations";

  public static final String SERVICE_NAME = "configurations"; // API name for resource

}
