/*
 * Builds client proxies for remote resource interfaces, finding service instances through a
 * discovery cache rooted in a Curator namespace. Each interface must carry @ServiceName, whose
 * value together with the fixed version "v1" selects the service. newResource binds one proxy to a
 * ServiceProvider that applies the configured ProviderStrategy, while newResources builds one
 * proxy per instance listed at call time. The static factories create and start their own Curator
 * and Jersey clients and mark them managed, so close() releases them after shutting down the
 * cache; the public constructor leaves them to the caller.
 */
package com.ixsadex.apollo.client;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Throwables;
import com.ixsadex.apollo.common.ApolloCuratorFrameworkFactory;
import com.ixsadex.apollo.common.JerseyClientFactory;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.core.header.InBoundHeaders;
import com.sun.jersey.core.header.OutBoundHeaders;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.x.discovery.ProviderStrategy;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceProvider;
import org.apache.curator.x.discovery.strategies.RoundRobinStrategy;
import org.apache.curator.x.discovery.strategies.StickyStrategy;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientResourceFactory implements Closeable {
  private static final Logger LOG = LoggerFactory.getLogger(ClientResourceFactory.class);

  private final ServiceCache cache;
  private final ProviderStrategy<ResourceDescriptor> strategy;
  private final CuratorFramework curator;
  /**
   * When true, close() also closes the Curator instance; only the static factories pass true here
   * and for managedJersey.
   */
  private final boolean managedCurator;
  private final Client client;
  private final boolean managedJersey;

  public interface ResourceAvailableCallback<T> {
    void available(T resource);
  }

  public ClientResourceFactory(CuratorFramework curator,
                               String curatorNamespace,
                               String servicePath,
                               ProviderStrategy<ResourceDescriptor> strategy,
                               Client client
                               ) {
    this (curator, curatorNamespace, servicePath, strategy, client, false, false);
  }

  /**
   * The cache is started before the constructor returns; if init fails the error is logged and
   * rethrown through Throwables.propagate, unchecked exceptions as they are and checked ones
   * wrapped, so no half-built factory is returned.
   */
  private ClientResourceFactory(CuratorFramework curator,
                               String curatorNamespace,
                               String servicePath,
                               ProviderStrategy<ResourceDescriptor> strategy,
                               Client client,
                               boolean managedCurator,
                               boolean managedJersey
                               ) {
    // The cache gets a namespace-scoped view of Curator, while the curator field keeps the
    // unscoped instance that close() shuts down.
    this.cache = new ServiceCache(curator.usingNamespace(curatorNamespace), servicePath);
    this.strategy = strategy;
    this.curator = curator;
    this.client = client;
    this.managedCurator = managedCurator;
    this.managedJersey = managedJersey;

    try {
      this.cache.init();
    } catch (Exception e) {
      LOG.error("Error starting ServiceCache: ", e);
      Throwables.propagate(e);
    }
  }

  public Client getJerseyClient() {
    return client;
  }

  /**
   * Unlike newResource, a missing annotation raises a plain RuntimeException here, and a failed
   * lookup or an empty instance list raises ServiceNotAvailableException; with three instances the
   * result holds three proxies, each built for one instance.
   */
  public <C> List<C> newResources(final Class<C> resourceInterface, final OutBoundHeaders headersIn, final InBoundHeaders headersOut) {
    final String serviceName = getServiceName(resourceInterface);

    if (serviceName == null) {
      throw new RuntimeException("Client resource is missing required @ServiceName annotation");
    }
    final List<ServiceInstance<ResourceDescriptor>> instances;
    try {
      instances = cache.getServiceInstances(serviceName, "v1");
    } catch (Exception e) {
      throw new ServiceNotAvailableException(serviceName, e);
    }

    if (instances == null || instances.isEmpty()) {
      throw new ServiceNotAvailableException(serviceName);
    }

    LOG.debug(instances.size() + " ServiceInstance-s for " + serviceName);

    final List<C> res = new ArrayList<>();

    for (ServiceInstance<ResourceDescriptor> instance : instances) {

      // The class loader is fetched inside doPrivileged so the lookup still works under a security
      // manager; the cast is unchecked, but the proxy implements exactly resourceInterface.
      res.add((C) Proxy.newProxyInstance(AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
        @Override
        public ClassLoader run() {
          return resourceInterface.getClassLoader();
        }
      }), new Class[]{
          resourceInterface},
          new ClientResourceProxy(client, headersIn, headersOut, instance)
      ));
    }
    return res;
  }

  public <C> List<C> newResources(Class<C> resourceInterface, OutBoundHeaders headersIn) {
    // Response headers default to a new empty InBoundHeaders.
    return newResources(resourceInterface, headersIn, new InBoundHeaders());
  }


  public <C> C newResource(Class<C> resourceInterface) {
    // Request headers default to a new empty OutBoundHeaders, and response headers likewise
    // through the three-argument overload.
    return newResource(resourceInterface, new OutBoundHeaders());
  }

  public <C> C newResource(final Class<C> resourceInterface, final OutBoundHeaders headersIn, final InBoundHeaders headersOut) {
    String serviceName = getServiceName(resourceInterface);

    if (serviceName == null) {
      throw new IllegalArgumentException("Client resource is missing required @ServiceName annotation");
    }
    ServiceProvider<ResourceDescriptor> provider;

    try {
      provider = cache.getServiceProvider(serviceName, "v1", strategy);
    } catch (Exception e) {
      throw new ServiceNotAvailableException(serviceName, e);
    }

    if (provider == null) {
      throw new ServiceNotAvailableException(serviceName);
    }

    // The proxy is given the provider and service name rather than one instance, unlike the
    // proxies from newResources.
    return createProxy(resourceInterface, headersIn, headersOut, serviceName, provider);
  }

  private <C> C createProxy(final Class<C> resourceInterface, OutBoundHeaders headersIn, InBoundHeaders headersOut, String serviceName, ServiceProvider<ResourceDescriptor> provider) {
    return (C)Proxy.newProxyInstance(AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
          @Override
          public ClassLoader run() {
            return resourceInterface.getClassLoader();
          }
        }), new Class[] { resourceInterface},
        new ClientResourceProxy(client, headersIn, headersOut, provider, serviceName));
  }

  public <C> C newResource(Class<C> resourceInterface, OutBoundHeaders headersIn) {
    return newResource(resourceInterface, headersIn, new InBoundHeaders());
  }

  public <C> void addListener(Class<C> resourceInterface, final ResourceAvailableCallback<C> callback) {
    ServiceName serviceName = resourceInterface.getAnnotation(ServiceName.class);
    // Each availability event produces a fresh proxy through newResource with default headers; the
    // reported instance itself is not handed to the callback, and any exception from newResource
    // is thrown out of this callback.
    cache.onAvailable(serviceName.value(), "v1", new ServiceCache.ServiceAvailableCallback() {
      @Override
      public void available(ServiceInstance<ResourceDescriptor> resource) {
        callback.available(newResource(resourceInterface));
      }
    });
  }


  @Override
  public void close() throws IOException {
    LOG.info("Shutting down service cache");
    // The cache is shut down first; the finally block releases the managed Curator and Jersey
    // client even when that fails, and the failure then surfaces as IOException.
    try {
      cache.shutdown();
    } catch (Exception e) {
      throw new IOException("Could not shutdown ServiceProviderCache", e);
    } finally {
      if (managedCurator) {
        LOG.info("Closing managed CuratorFramework");
        curator.close();
      }
      if (managedJersey) {
        LOG.info("Closing managed Jersey client");
        client.destroy();
      }
    }
  }


  @SuppressWarnings("unchecked")
  public static ClientResourceFactory newStickyClientFactory(String zkConnect, String curatorNamespace) {
    // StickyStrategy keeps returning one instance and uses the wrapped round-robin strategy to
    // pick a new one when needed.
    ProviderStrategy<ResourceDescriptor> strategy =  new StickyStrategy<>(new RoundRobinStrategy<ResourceDescriptor>());
    return newClientFactory(zkConnect, curatorNamespace, strategy);
  }

  public static ClientResourceFactory newRoundRobinClientFactory(String zkConnect, String curatorNamespace) {
    ProviderStrategy<ResourceDescriptor> strategy = new RoundRobinStrategy<>();
    return newClientFactory(zkConnect, curatorNamespace, strategy);
  }

  public static ClientResourceFactory newClientFactory(String zkConnect, String curatorNamespace, ProviderStrategy<ResourceDescriptor> strategy) {
    // ExponentialBackoffRetry(1000, 3) means a 1000 ms base sleep and at most three retries;
    // Curator is started before the cache needs it.
    CuratorFramework curator = ApolloCuratorFrameworkFactory.newClient(zkConnect, new ExponentialBackoffRetry(1000, 3));
    curator.start();

    ObjectMapper mapper = ObjectMapperFactory.create();
    Client client = JerseyClientFactory.create(new MetricRegistry(), mapper);

    try {
      // Both clients are created here, so they are marked managed, and services are looked up
      // under "/services"; if construction throws, both are closed before the exception is
      // rethrown.
      return new ClientResourceFactory(curator, curatorNamespace, "/services", strategy, client, true, true);
    } catch (RuntimeException e) {
      curator.close();
      client.destroy();
      throw e;
    }
  }

  public static class ServiceNotAvailableException extends RuntimeException {
    private static final long serialVersionUID = -7678635038754743671L;
    /**
     * The same name also appears in the message, e.g. "Service 'x' is not available".
     */
    final String serviceName;

    public ServiceNotAvailableException(String serviceName) {
      super("Service '" + serviceName + "' is not available");
      this.serviceName = serviceName;
    }

    public ServiceNotAvailableException(String serviceName, Exception e) {
      super("Service '" + serviceName + "' is not available", e);
      this.serviceName = serviceName;
    }

    public String getServiceName() {
      return serviceName;
    }
  }

  public ServiceInstance<ResourceDescriptor> getInstance(Class<?> resourceInterface) throws Exception{
    // Returns one instance chosen by the provider's strategy; the exceptions from getProvider
    // propagate unchanged.
    return getProvider(resourceInterface).getInstance();
  }

  public Collection<ServiceInstance<ResourceDescriptor>> getInstances(Class<?> resourceInterface) throws Exception {
    return getProvider(resourceInterface).getAllInstances();
  }

  /**
   * Same lookup as newResource without building a proxy: a missing annotation gives
   * IllegalArgumentException, and a failed or null lookup gives ServiceNotAvailableException.
   */
  public ServiceProvider<ResourceDescriptor> getProvider(Class<?> resourceInterface) {
    String serviceName = getServiceName(resourceInterface);

    if (serviceName == null) {
      throw new IllegalArgumentException("Client resource is missing required @ServiceName annotation");
    }
    ServiceProvider<ResourceDescriptor> provider;

    try {
      provider = cache.getServiceProvider(serviceName, "v1", strategy);
    } catch (Exception e) {
      throw new ServiceNotAvailableException(serviceName, e);
    }

    if (provider == null) {
      throw new ServiceNotAvailableException(serviceName);
    }
    return provider;
  }

  /**
   * Returns null instead of throwing when the annotation is absent, leaving each caller to choose
   * its exception.
   */
  public static String getServiceName(Class<?> resourceInterface) {
    ServiceName name = resourceInterface.getAnnotation(ServiceName.class);
    if (name == null) {
      return null;
    } else {
      return name.value();
    }
  }

}
