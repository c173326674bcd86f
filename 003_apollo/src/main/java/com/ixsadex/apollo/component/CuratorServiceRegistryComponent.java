/*
 * Registers service instances in Curator service discovery, whose payload is a ResourceDescriptor
 * stored as JSON. The discovery is built on the namespaced client under the services base path,
 * and started in the constructor before any register call can reach it. register and unregister
 * pass instances straight through, and close stops the discovery.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.Constants;
import com.ixsadex.apollo.common.models.ResourceDescriptor;

import java.io.Closeable;
import java.io.IOException;

import org.apache.curator.x.discovery.ServiceDiscovery;
import org.apache.curator.x.discovery.ServiceDiscoveryBuilder;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.details.JsonInstanceSerializer;

/**
 * Registers this process's services in ZooKeeper discovery (under /services), where
 * ClientResourceFactory finds them.
 */
@Singleton
public class CuratorServiceRegistryComponent implements Closeable {
  private final ServiceDiscovery<ResourceDescriptor> discovery;

  @Inject
  public CuratorServiceRegistryComponent(CuratorComponent curator) throws Exception {
    // curator.get() is the namespaced client, so the services base path lies inside the namespace.
    discovery = ServiceDiscoveryBuilder.builder(ResourceDescriptor.class)
        .client(curator.get())
        .basePath(Constants.DEFAULT_CURATOR_SERVICES_PATH)
        .serializer(new JsonInstanceSerializer<>(ResourceDescriptor.class))
        .build();
    // Discovery must be started before instances are registered, which is why this runs in the
    // constructor.
    discovery.start();
  }

  public void register(ServiceInstance<ResourceDescriptor> instance) throws Exception {
    discovery.registerService(instance);
  }

  public void unregister(ServiceInstance<ResourceDescriptor> instance) throws Exception {
    discovery.unregisterService(instance);
  }

  @Override
  public void close() throws IOException {
    discovery.close();
  }
}
