/*
 * Creates Curator ZooKeeper clients and registers each one with CloseableRegistry, so that
 * closeAll shuts them down.
 */
package com.ixsadex.apollo.common;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;

public class ApolloCuratorFrameworkFactory
{

  public static CuratorFramework newClient(final String connectString, final RetryPolicy retryPolicy)
  {
    final CuratorFramework cf = CuratorFrameworkFactory.newClient(connectString, retryPolicy);
    // Once closeAll has started, register throws; the client is then already built but never
    // returned.
    CloseableRegistry.register(cf);
    return cf;
  }
}
