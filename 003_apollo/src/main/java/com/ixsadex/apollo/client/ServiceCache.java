/*
 * Wraps a Curator ServiceDiscovery rooted at one ZooKeeper path and narrows every lookup to one
 * API version. init must run before any lookup. shutdown closes each provider and watch handed
 * out, then discovery itself. Providers are reused per name and version, and watches are kept so
 * they can be closed. All three lookups share the same version test in matches.
 */
package com.ixsadex.apollo.client;

import com.ixsadex.apollo.common.models.ResourceDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.x.discovery.InstanceFilter;
import org.apache.curator.x.discovery.ProviderStrategy;
import org.apache.curator.x.discovery.ServiceDiscovery;
import org.apache.curator.x.discovery.ServiceDiscoveryBuilder;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceProvider;
import org.apache.curator.x.discovery.details.JsonInstanceSerializer;
import org.apache.curator.x.discovery.details.ServiceCacheListener;
import org.apache.curator.framework.state.ConnectionState;

/**
 * The services registered in ZooKeeper under one path, looked up by name and API version.
 */
public class ServiceCache {
  /**
   * Started by init and closed last by shutdown; every provider and watch is built from it.
   */
  private final ServiceDiscovery<ResourceDescriptor> discovery;
  /**
   * One started provider per name and version key, reused by later calls and closed by shutdown.
   */
  private final ConcurrentMap<String, ServiceProvider<ResourceDescriptor>> providers = new ConcurrentHashMap<>();
  /**
   * Every watch made by onAvailable, kept only so shutdown can close it; changed and read only
   * inside the synchronized methods.
   */
  private final List<org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor>> caches = new ArrayList<>();

  public interface ServiceAvailableCallback {
    void available(ServiceInstance<ResourceDescriptor> instance);
  }

  public ServiceCache(CuratorFramework curator, String path) {
    discovery = ServiceDiscoveryBuilder.builder(ResourceDescriptor.class)
        .client(curator)
        .basePath(path)
        .serializer(new JsonInstanceSerializer<>(ResourceDescriptor.class))
        .build();
  }

  public void init() throws Exception {
    discovery.start();
  }

  /**
   * Providers and watches are closed before discovery because they were built from it.
   */
  public synchronized void shutdown() throws IOException {
    for (ServiceProvider<ResourceDescriptor> provider : providers.values()) {
      provider.close();
    }
    for (org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor> cache : caches) {
      cache.close();
    }
    discovery.close();
  }

  /**
   * Queries ZooKeeper on each call, caching nothing, and keeps the instances that pass matches.
   */
  public List<ServiceInstance<ResourceDescriptor>> getServiceInstances(String name, String version) throws Exception {
    List<ServiceInstance<ResourceDescriptor>> result = new ArrayList<>();
    for (ServiceInstance<ResourceDescriptor> instance : discovery.queryForInstances(name)) {
      if (matches(instance, version)) {
        result.add(instance);
      }
    }
    return result;
  }

  public synchronized ServiceProvider<ResourceDescriptor> getServiceProvider(String name, final String version,
                                                                            ProviderStrategy<ResourceDescriptor> strategy) throws Exception {
    // For name "search" and version "v1" the key is "search/v1"; a null version gives
    // "search/null", which is a key of its own.
    String key = name + "/" + version;
    ServiceProvider<ResourceDescriptor> provider = providers.get(key);
    if (provider == null) {
      provider = discovery.serviceProviderBuilder()
          .serviceName(name)
          .providerStrategy(strategy)
          .additionalFilter(new InstanceFilter<ResourceDescriptor>() {
            @Override
            public boolean apply(ServiceInstance<ResourceDescriptor> instance) {
              return matches(instance, version);
            }
          })
          .build();
      // Started before it is stored, so only a started provider is handed out; the method lock
      // keeps two callers from building one key twice.
      provider.start();
      providers.put(key, provider);
    }
    return provider;
  }

  /**
   * Calls back each time an instance of the named service (of the version) comes up.
   */
  public synchronized void onAvailable(String name, final String version, final ServiceAvailableCallback callback) {
    final org.apache.curator.x.discovery.ServiceCache<ResourceDescriptor> cache = discovery.serviceCacheBuilder().name(name).build();
    // Ids already reported, so each matching instance is called back once even though every change
    // lists all instances again.
    final List<String> known = new ArrayList<>();
    ServiceCacheListener listener = new ServiceCacheListener() {
      @Override
      public void cacheChanged() {
        for (ServiceInstance<ResourceDescriptor> instance : cache.getInstances()) {
          boolean added;
          // only the check-and-add is locked: the callback takes other locks
          synchronized (known) {
            added = matches(instance, version) && !known.contains(instance.getId()) && known.add(instance.getId());
          }
          if (added) {
            callback.available(instance);
          }
        }
      }

      @Override
      public void stateChanged(CuratorFramework client, ConnectionState newState) {
      }
    };
    cache.addListener(listener);
    caches.add(cache);
    // On failure the watch is already in caches, so shutdown still closes it.
    try {
      cache.start();
      // Runs the listener once by hand so instances present at start are reported; the known list
      // stops a later change from reporting them twice.
      listener.cacheChanged();
    } catch (Exception e) {
      throw new IllegalStateException("Unable to watch service " + name, e);
    }
  }

  /**
   * An instance matches when no version is asked for, when it has no payload or no version in it,
   * or when its version equals the asked one; so unversioned instances match every version.
   */
  private static boolean matches(ServiceInstance<ResourceDescriptor> instance, String version) {
    ResourceDescriptor payload = instance.getPayload();
    return version == null || payload == null || payload.version == null || version.equals(payload.version);
  }
}
