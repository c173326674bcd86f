/*
 * Base for REST resources that announce themselves in Curator service discovery. The constructor
 * derives the service name, base URL and resource URI from annotations and configuration, builds
 * one ServiceInstance from them and registers it through init; shutdown unregisters it. init and
 * shutdown are synchronized and share the registered flag, so each registration is undone at most
 * once.
 */
package com.ixsadex.apollo.rest;

import com.ixsadex.apollo.common.Constants;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.UriSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the JAX-RS resources: registers the resource in service discovery under its
 * @ServiceName, version v1, at this host's address and port, so clients find it by name.
 */
public abstract class CuratorRegisteredResource {
  /**
   * Made from getClass(), so log lines carry the concrete subclass's name.
   */
  protected Logger log = LoggerFactory.getLogger(getClass());

  private final String serviceName;
  private final String uri;
  private final ServiceInstance<ResourceDescriptor> instance;
  private CuratorServiceRegistryComponent serviceRegistry;
  private boolean registered;

  public CuratorRegisteredResource(CuratorServiceRegistryComponent serviceRegistry, HistoryStore historyStore,
                                   ConfigurationComponent config, ServletContext context) throws Exception {
    ServiceName name = getClass().getAnnotation(ServiceName.class);
    // Without @ServiceName the simple class name is used, e.g. a class Foo registers as "Foo".
    serviceName = name != null ? name.value() : getClass().getSimpleName();
    String host = config.getAppHostname();
    // The bound port wins over the configured port, which wins over 8765.
    int port = config.getInt(ConfigurationComponent.BOUND_PORT, config.getInt(ConfigurationComponent.PORT, 8765));
    String contextPath = context != null ? context.getContextPath() : "";
    String base = "http://" + host + ":" + port + contextPath + Constants.API_PATH;
    uri = base + pathOf(getClass());
    instance = ServiceInstance.<ResourceDescriptor>builder()
        .name(serviceName)
        .address(host)
        .port(port)
        .uriSpec(new UriSpec(base))
        .payload(new ResourceDescriptor(serviceName, "v1", uri))
        .build();
    // Registration is part of construction, so a failing register makes the constructor throw.
    init(serviceRegistry, historyStore);
  }

  private static String pathOf(Class<?> cls) {
    // Walks superclasses, so a subclass without @Path uses an inherited one; with none anywhere
    // the URI is the base itself.
    for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
      javax.ws.rs.Path path = c.getAnnotation(javax.ws.rs.Path.class);
      if (path != null) {
        return path.value().startsWith("/") ? path.value() : "/" + path.value();
      }
    }
    return "";
  }

  /**
   * Registers the resource, once.
   */
  public synchronized void init(CuratorServiceRegistryComponent serviceRegistry, HistoryStore historyStore) throws Exception {
    // Kept even when already registered, so shutdown unregisters through the registry passed last.
    this.serviceRegistry = serviceRegistry;
    if (!registered) {
      serviceRegistry.register(instance);
      // Set only after register returns, so if register throws, a later init tries again.
      registered = true;
      historyStore.add(serviceName, "registered at " + uri);
      log.info("Registered service {} at {}", serviceName, uri);
    }
  }

  /**
   * The URI of this resource, e.g. http://127.0.0.1:8765/v1/messaging.
   */
  public String getUri() {
    return uri;
  }

  /**
   * Subclasses can override this to add messages to the status they report.
   */
  protected ServiceStatus createServiceStatus() {
    return new ServiceStatus(serviceName, uri);
  }

  /**
   * GET status: the service's name, URI and status messages.
   */
  @GET
  @Path("status")
  @Produces(MediaType.APPLICATION_JSON)
  public ServiceStatus getServiceStatus() {
    return createServiceStatus();
  }

  /**
   * Unregisters the resource.
   */
  public synchronized void shutdown() throws Exception {
    if (registered) {
      serviceRegistry.unregister(instance);
      // Cleared so that a repeated shutdown does nothing and a later init can register again.
      registered = false;
    }
  }

  /**
   * A service's name, URI and status messages.
   */
  public static class ServiceStatus {
    public final String name;
    public final String uri;
    public final List<Message> messages = new ArrayList<>();

    public ServiceStatus(String name, String uri) {
      this.name = name;
      this.uri = uri;
    }

    public void addMessage(Date time, String text) {
      messages.add(new Message(time, text));
    }

    public void addMessage(String text) {
      messages.add(new Message(null, text));
    }

    public static class Message {
      public final Date time;
      public final String text;

      public Message(Date time, String text) {
        this.time = time;
        this.text = text;
      }
    }
  }
}
