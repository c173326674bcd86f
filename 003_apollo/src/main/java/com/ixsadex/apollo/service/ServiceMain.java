/*
 * Starts the HTTP service. start binds a Jetty connector, records the port actually bound in the
 * configuration, finds the concrete @Path classes under com.ixsadex and hands all of it to the
 * constructor. The constructor builds the Guice module, takes each resource from the injector and
 * registers it in one Jersey servlet, together with the Jackson provider and the error mappers,
 * then starts Jetty. close undoes this in order: the server, then the resources, then the
 * components. A failed constructor calls close before rethrowing.
 */
package com.ixsadex.apollo.service;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.ixsadex.apollo.common.Constants;
import com.ixsadex.apollo.common.util.ClassFinder;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.rest.providers.ExceptionResponseMapper;
import com.ixsadex.apollo.rest.providers.RESTErrorMapper;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.ws.rs.Path;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.jaxrs.JsonMappingExceptionMapper;
import org.codehaus.jackson.jaxrs.JsonParseExceptionMapper;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the JAX-RS resources found under com.ixsadex on the class path (classes with @Path) with
 * Jersey 1 on an embedded Jetty, at http://HOST:PORT/v1/..., each resource built by Guice through
 * CLIMain. Settings (system properties or the apollo.config file): apollo.port (default 8765, 0 for
 * any free port), apollo.hostname (127.0.0.1), curator.zk.connect (127.0.0.1:2181),
 * curator.namespace, solr.zkHost (default: the curator ZooKeeper).
 */
public class ServiceMain extends CLIMain {
  private static final Logger log = LoggerFactory.getLogger(ServiceMain.class);

  private final Server server;
  /**
   * Holds the instances taken from the injector, in discovery order. close walks this list, so
   * after a failure it holds only what was built before it.
   */
  private final List<Object> resources = new ArrayList<>();

  private ServiceMain(final Server server, final ServletContextHandler context, final ConfigurationComponent config,
                      final List<Class<?>> resourceClasses) throws Exception {
    super(Collections.<Module>singletonList(new AbstractModule() {
      @Override
      protected void configure() {
        bind(ConfigurationComponent.class).toInstance(config);
        bind(ServletContext.class).toInstance(context.getServletContext());
        for (Class<?> cls : resourceClasses) {
          // Singleton scope makes the instance registered with Jersey the same one that anything
          // else injecting this class receives.
          bind(cls).in(Scopes.SINGLETON);
        }
      }
    }));
    this.server = server;
    try {
      ResourceConfig rc = new DefaultResourceConfig();
      rc.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, Boolean.TRUE);
      JacksonJsonProvider json = new JacksonJsonProvider();
      // The mapper comes from the injector, so request and response JSON use the same mapper setup
      // as the rest of the service.
      json.setMapper(injector.getInstance(ObjectMapper.class));
      // streams a resource returns (any InputStream) are written as they are, not as JSON beans
      json.addUntouchable(java.io.InputStream.class);
      rc.getSingletons().add(json);
      rc.getSingletons().add(new JsonMappingExceptionMapper());
      rc.getSingletons().add(new JsonParseExceptionMapper());
      rc.getSingletons().add(new RESTErrorMapper());
      rc.getSingletons().add(new ExceptionResponseMapper());
      for (Class<?> cls : resourceClasses) {
        Object resource = injector.getInstance(cls);
        resources.add(resource);
        rc.getSingletons().add(resource);
      }
      context.addServlet(new ServletHolder(new ServletContainer(rc)), Constants.API_WILDCARD_PATH);
      server.start();
    } catch (Exception e) {
      // Stops the already open connector and shuts down whichever resources were created before
      // the failure; the exception then propagates.
      close();
      throw e;
    }
    log.info("Serving {} on port {}", resourceClasses, getPort());
  }

  /**
   * Binds the port, then builds the service and starts serving.
   */
  public static ServiceMain start() throws Exception {
    ConfigurationComponent config = new ConfigurationComponent();
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    // The host is read from apollo.bind. With port 0 the connector takes any free port.
    connector.setHost(config.getString("apollo.bind", "127.0.0.1"));
    connector.setPort(config.getInt(ConfigurationComponent.PORT, 8765));
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    context.setContextPath("/");
    server.setHandler(context);
    // Opening here binds the port before the injector exists. BOUND_PORT therefore holds the real
    // port when components read the configuration, for example the port picked for a configured 0.
    connector.open();
    config.getConfiguration().setProperty(ConfigurationComponent.BOUND_PORT, connector.getLocalPort());
    try {
      return new ServiceMain(server, context, config, findResources());
    } catch (Exception e) {
      // This catch also covers a failure inside the super constructor, which happens before the
      // constructor's own try block can call close.
      server.stop();
      throw e;
    }
  }

  static List<Class<?>> findResources() {
    List<Class<?>> result = new ArrayList<>();
    for (Class<?> cls : ClassFinder.find("com.ixsadex")) {
      // Interfaces and abstract classes are skipped because each listed class is bound and
      // instantiated as itself.
      if (cls.isAnnotationPresent(Path.class) && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
        result.add(cls);
      }
    }
    return result;
  }

  public int getPort() {
    // start adds exactly one connector, so index 0 is the one it opened.
    return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public List<Object> getResources() {
    // Returns the live list, not a copy.
    return resources;
  }

  /**
   * Stops serving, shuts the resources down and closes the components.
   */
  @Override
  public synchronized void close() {
    // Each step has its own catch, so a failure while stopping the server or one resource still
    // lets the later steps run. synchronized keeps two closes from interleaving.
    try {
      server.stop();
    } catch (Exception e) {
      log.warn("Error stopping the server", e);
    }
    for (Object resource : resources) {
      if (resource instanceof CuratorRegisteredResource) {
        try {
          ((CuratorRegisteredResource) resource).shutdown();
        } catch (Exception e) {
          log.warn("Error shutting down " + resource, e);
        }
      }
    }
    try {
      super.close();
    } catch (Exception e) {
      log.warn("Error closing components", e);
    }
  }

  public static void main(String[] args) throws Exception {
    // CLIMain closes it when the process ends.
    final ServiceMain main = start();
    main.server.join();
  }
}
