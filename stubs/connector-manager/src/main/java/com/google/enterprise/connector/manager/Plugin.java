/*
 * Part of the connector-manager stand-in (the host, which no registry serves): the connector plug-in as the
 * host reaches it. The plug-in is built after the host, so the host calls it by method name on the bean
 * "PluginEntry" of applicationContext.xml, the plug-in's process-wide entry object.
 */
package com.google.enterprise.connector.manager;

import com.google.enterprise.connector.spi.ConfigureResponse;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class Plugin {

  private Plugin() {
  }

  /**
   * Hands one feed to the plug-in's engine service: handleFeed turns it into documents, handleDocuments
   * indexes them. Throws when the plug-in could not take the feed (no engine, a feed it could not parse,
   * documents it did not handle), so the host sends the same documents again later.
   */
  public static void sendFeed(Object feed) throws Exception {
    Object engineService = call(entry(), "getEngineService", new Class<?>[0]);
    Object docs = call(engineService, "handleFeed", new Class<?>[] {Object.class}, feed);
    if (docs == null) {
      throw new IllegalStateException("The plug-in could not parse the feed.");
    }
    if (((List<?>) docs).isEmpty()) {
      return;
    }
    if (!Boolean.TRUE.equals(call(engineService, "handleDocuments", new Class<?>[] {List.class}, docs))) {
      throw new IllegalStateException("The plug-in did not handle the documents of the feed.");
    }
  }

  public static ConfigureResponse getScheduleForm(String connectorName, String language) throws Exception {
    return (ConfigureResponse) call(connectorContext(), "getScheduleForm",
        new Class<?>[] {String.class, String.class}, connectorName, language);
  }

  public static String getConnectorTypeName(String connectorName) throws Exception {
    return (String) call(connectorContext(), "getConnectorTypeName", new Class<?>[] {String.class}, connectorName);
  }

  private static Object connectorContext() throws Exception {
    Object connectorContext = call(entry(), "getConnectorContext", new Class<?>[0]);
    if (connectorContext == null) {
      throw new IllegalStateException("The plug-in has no connector context.");
    }
    return connectorContext;
  }

  private static Object entry() {
    return Context.getInstance().getRequiredBean("PluginEntry", Object.class);
  }

  private static Object call(Object target, String method, Class<?>[] types, Object... args) throws Exception {
    try {
      return target.getClass().getMethod(method, types).invoke(target, args);
    } catch (InvocationTargetException ex) {
      Throwable cause = ex.getCause();
      if (cause instanceof Exception) {
        throw (Exception) cause;
      }
      throw (Error) cause;
    }
  }
}
