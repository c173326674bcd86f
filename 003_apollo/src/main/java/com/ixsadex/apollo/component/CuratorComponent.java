/*
 * Opens one Curator client to ZooKeeper at construction and blocks until it is connected, or
 * fails. It then hands out a view of that client bound to the configured namespace. The connect
 * string, namespace and timeout come from ConfigurationComponent. close closes the underlying
 * client, which the namespaced view shares.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.ApolloCuratorFrameworkFactory;
import com.ixsadex.apollo.common.Constants;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * The ZooKeeper connection (curator.zk.connect, default 127.0.0.1:2181). get() works inside the
 * namespace curator.namespace.
 */
@Singleton
public class CuratorComponent implements Closeable {
  private final CuratorFramework client;
  private final CuratorFramework namespaced;
  private final String namespace;

  @Inject
  public CuratorComponent(ConfigurationComponent config) throws InterruptedException {
    String connect = config.getString(Constants.CURATOR_ZK_CONNECT, "127.0.0.1:2181");
    namespace = config.getString(Constants.CURATOR_NAMESPACE, Constants.DEFAULT_CURATOR_NAMESPACE);
    // The retry policy sleeps 1000 ms as its base time between attempts and retries at most three
    // times.
    client = ApolloCuratorFrameworkFactory.newClient(connect, new ExponentialBackoffRetry(1000, 3));
    client.start();
    // Waits "curator.connect.timeout" seconds, 30 by default. On timeout it closes the started
    // client before throwing, so no connection attempt is left running.
    if (!client.blockUntilConnected(config.getInt("curator.connect.timeout", 30), TimeUnit.SECONDS)) {
      client.close();
      throw new IllegalStateException("Unable to connect to ZooKeeper at " + connect);
    }
    // Through this view a path such as /index-stages is resolved inside the namespace.
    namespaced = client.usingNamespace(namespace);
  }

  public CuratorFramework get() {
    return namespaced;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getConnectString() {
    // Read from the underlying client, so the value has no namespace in it.
    return client.getZookeeperClient().getCurrentConnectionString();
  }

  @Override
  public void close() {
    client.close();
  }
}
