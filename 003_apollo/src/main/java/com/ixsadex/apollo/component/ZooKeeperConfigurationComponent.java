package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;

import org.apache.commons.configuration.Configuration;
import org.apache.zookeeper.KeeperException;

/**
 * Adds the settings kept in ZooKeeper (the children of /configuration, name = value) to the
 * service's configuration, behind the system properties.
 */
@Singleton
public class ZooKeeperConfigurationComponent {
  public static final String PATH = "/configuration";

  @Inject
  public ZooKeeperConfigurationComponent(CuratorComponent curator, ConfigurationComponent config) throws Exception {
    Configuration target = config.getConfiguration();
    try {
      for (String key : curator.get().getChildren().forPath(PATH)) {
        if (!target.containsKey(key)) {
          byte[] data = curator.get().getData().forPath(PATH + "/" + key);
          target.setProperty(key, data == null ? "" : new String(data, StandardCharsets.UTF_8));
        }
      }
    } catch (KeeperException.NoNodeException e) {
      // no settings kept in ZooKeeper
    }
  }
}
