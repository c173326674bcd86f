/*
 * Holds the versioned API paths, the Curator configuration keys, and the default Curator namespace
 * and services path.
 */
package com.ixsadex.apollo.common;

@SuppressWarnings("javadoc")
public class Constants
{

  public static final String API_PATH = "/v1";

  /**
   * API_WILDCARD_PATH repeats API_PATH literally rather than building on it, so changing one needs
   * the other changed too.
   */
  public static final String API_WILDCARD_PATH = "/v1/*";
  
  public static final String API_OTHER_VERSION_PATH = "/*";

  public static final String CURATOR_ZK_CONNECT = "curator.zk.connect";

  public static final String CURATOR_NAMESPACE = "curator.namespace";

  public static final String DEFAULT_CURATOR_NAMESPACE = "lucid";

  public static final String DEFAULT_CURATOR_SERVICES_PATH = "/services";
}
