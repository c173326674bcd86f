/*
 * Holds ZooKeeper feature paths; ZK_FEATURE_PATH is a template whose {feature} placeholder is
 * filled per feature.
 */
package com.ixsadex.apollo.common;

@SuppressWarnings("javadoc")
public class FeatureConstants
{

  public static final String ZK_FEATURES_PATH = "/features";

  public static final String ZK_FEATURE_PATH = ZK_FEATURES_PATH + "/{feature}";

  // Feature Constants
  public static final String SIGNALS = "signals";
}
