/*
 * Part of the connector-manager stand-in (the host, which no registry serves): the web app. It starts the
 * Spring context of the common directory (with the plug-in's beans), traverses each connector on its
 * schedule and hands the changes to the plug-in (FeedPusher), and answers under /connector-manager/ the
 * servlets that the web UI calls: getConnectorList, getConnectorInstanceList, getConfigForm,
 * getConnectorConfigToEdit, setConnectorConfig, setSchedule, getScheduleForm. Every answer is
 * <CmResponse><StatusId>0</StatusId>...</CmResponse>; a non-zero StatusId comes with a <message>.
 *
 * Usage: ConnectorManager <port> <common dir>   (port 0 takes a free port)
 */
package com.google.enterprise.connector.manager;

import com.google.enterprise.connector.filesystem.FileConnector;
import com.google.enterprise.connector.instantiator.Instantiator;
import com.google.enterprise.connector.instantiator.InstantiatorException;
import com.google.enterprise.connector.persist.ConnectorNotFoundException;
import com.google.enterprise.connector.pusher.FeedPusher;
import com.google.enterprise.connector.scheduler.Schedule;
import com.google.enterprise.connector.spi.ConfigureResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConnectorManager {

  public static final String CONTEXT_PATH = "/connector-manager/";

  static final int STATUS_OK = 0;
  static final int STATUS_ERROR = 5215;
  static final int STATUS_CONNECTOR_NOT_FOUND = 5303;
  static final int STATUS_UNKNOWN_TYPE = 5304;
  static final int STATUS_TYPE_MISMATCH = 5305;

  private static final Logger LOGGER = Logger.getLogger(ConnectorManager.class.getName());

  private final Map<String, Long> nextTraversals = new HashMap<String, Long>();
  private HttpServer server;
  private Thread scheduler;

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("Usage: ConnectorManager <port> <common dir>");
      System.exit(2);
    }
    ConnectorManager manager = new ConnectorManager();
    manager.start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("CONNECTOR_MANAGER_PORT=" + manager.getPort());
  }

  /** Starts the Spring context, the servlets and the traversal scheduler. */
  public void start(int port, File commonDir) throws IOException {
    Context.getInstance().start(commonDir);
    // Serves the servlets from an in-process HTTP server that listens only on the loopback
    // address, whereas the connector manager runs as a web application inside a servlet container.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext(CONTEXT_PATH, new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        respond(exchange);
      }
    });
    server.start();
    scheduler = new Thread(new Runnable() {
      public void run() {
        schedule();
      }
    }, "Traversal scheduler");
    scheduler.setDaemon(true);
    scheduler.start();
  }

  public void stop() {
    scheduler.interrupt();
    server.stop(0);
    Context.getInstance().stop();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  private Instantiator instantiator() {
    return (Instantiator) Context.getInstance().getRequiredBean("Instantiator", Instantiator.class);
  }

  /** Traverses every connector whose time has come: once set up, then retryDelayMillis after each traversal. */
  private void schedule() {
    while (!Thread.currentThread().isInterrupted()) {
      for (String name : instantiator().getConnectorNames()) {
        traverseIfDue(name);
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException ex) {
        return;
      }
    }
  }

  private void traverseIfDue(String name) {
    try {
      FileConnector connector = instantiator().getConnector(name);
      Schedule schedule = instantiator().getConnectorSchedule(name);
      if (schedule == null) {
        schedule = new Schedule();
      }
      long now = System.currentTimeMillis();
      synchronized (nextTraversals) {
        Long next = nextTraversals.get(name);
        if ((next != null && now < next) || !schedule.inIntervals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))) {
          return;
        }
        nextTraversals.put(name, now + schedule.getRetryDelayMillis());
      }
      FeedPusher.traverse(name, connector, schedule);
    } catch (Exception ex) {
      LOGGER.log(Level.WARNING, "Traversal of connector " + name + " failed: " + ex, ex);
    }
  }

  /** The next traversal of the connector starts right away. */
  private void traverseSoon(String name) {
    synchronized (nextTraversals) {
      nextTraversals.remove(name);
    }
  }

  private void respond(HttpExchange exchange) throws IOException {
    String servlet = exchange.getRequestURI().getPath().substring(CONTEXT_PATH.length());
    Map<String, String> params = queryParams(exchange.getRequestURI().getRawQuery());
    String body;
    try {
      if ("getConnectorList".equals(servlet)) {
        body = list("ConnectorTypes", "ConnectorType", instantiator().getConnectorTypeNames());
      } else if ("getConnectorInstanceList".equals(servlet)) {
        StringBuilder sb = new StringBuilder("<ConnectorInstances>");
        for (String name : instantiator().getConnectorNames()) {
          sb.append("<ConnectorInstance><ConnectorName>").append(escape(name)).append("</ConnectorName><ConnectorType>")
              .append(escape(instantiator().getConnectorTypeName(name))).append("</ConnectorType></ConnectorInstance>");
        }
        body = sb.append("</ConnectorInstances>").toString();
      } else if ("getConfigForm".equals(servlet)) {
        if (!instantiator().getConnectorTypeNames().contains(params.get("ConnectorType"))) {
          throw new InstantiatorException("Unknown connector type: " + params.get("ConnectorType"));
        }
        body = form(FileConnector.getConfigForm(new HashMap<String, String>()));
      } else if ("getConnectorConfigToEdit".equals(servlet)) {
        body = form(FileConnector.getConfigForm(instantiator().getConnector(params.get("ConnectorName")).getConfig()));
      } else if ("getScheduleForm".equals(servlet)) {
        body = scheduleForm(params.get("ConnectorName"), params.get("ConnectorType"), params.get("Lang"));
      } else if ("setConnectorConfig".equals(servlet)) {
        Element root = parse(exchange);
        String name = childText(root, "ConnectorName");
        Map<String, String> config = new TreeMap<String, String>();
        NodeList nodes = root.getElementsByTagName("Param");
        for (int idx = 0; idx < nodes.getLength(); idx++) {
          Element param = (Element) nodes.item(idx);
          config.put(param.getAttribute("name"), param.getAttribute("value"));
        }
        instantiator().setConnectorConfig(name, childText(root, "ConnectorType"), config,
            Boolean.parseBoolean(childText(root, "Update")));
        traverseSoon(name);
        body = "";
      } else if ("setSchedule".equals(servlet)) {
        Element root = parse(exchange);
        String name = childText(root, "ConnectorName");
        Schedule current = instantiator().getConnectorSchedule(name);
        Schedule defaults = (current != null) ? current : new Schedule();
        String load = childText(root, "load");
        String retryDelay = childText(root, "RetryDelayMillis");
        String intervals = childText(root, "TimeIntervals");
        instantiator().setConnectorSchedule(name, new Schedule(
            load != null ? Integer.parseInt(load) : defaults.getLoad(),
            retryDelay != null ? Integer.parseInt(retryDelay) : defaults.getRetryDelayMillis(),
            intervals != null ? intervals : defaults.getTimeIntervalsAsString()));
        traverseSoon(name);
        body = "";
      } else {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
      }
      send(exchange, STATUS_OK, body);
    } catch (ConnectorNotFoundException ex) {
      send(exchange, STATUS_CONNECTOR_NOT_FOUND, message(ex));
    } catch (InstantiatorException ex) {
      send(exchange, STATUS_UNKNOWN_TYPE, message(ex));
    } catch (ConnectorTypeMismatch ex) {
      send(exchange, STATUS_TYPE_MISMATCH, message(ex));
    } catch (Exception ex) {
      LOGGER.log(Level.WARNING, servlet + " failed: " + ex, ex);
      send(exchange, STATUS_ERROR, message(ex));
    }
  }

  /** The schedule form is the plug-in's: its connector context checks the type and builds the form. */
  private String scheduleForm(String name, String type, String language) throws Exception {
    instantiator().getConnector(name);
    String typeName = Plugin.getConnectorTypeName(name);
    if (type != null && !type.isEmpty() && !type.equals(typeName)) {
      throw new ConnectorTypeMismatch("Connector " + name + " is not of type " + type);
    }
    ConfigureResponse response = Plugin.getScheduleForm(name, language);
    return form(response.getFormSnippet());
  }

  private static class ConnectorTypeMismatch extends Exception {
    ConnectorTypeMismatch(String message) {
      super(message);
    }
  }

  private static String form(String formSnippet) {
    return "<ConfigureResponse><FormSnippet>" + escape(formSnippet) + "</FormSnippet></ConfigureResponse>";
  }

  private static String list(String root, String tag, Iterable<String> values) {
    StringBuilder sb = new StringBuilder("<").append(root).append(">");
    for (String value : values) {
      sb.append("<").append(tag).append(">").append(escape(value)).append("</").append(tag).append(">");
    }
    return sb.append("</").append(root).append(">").toString();
  }

  private static String message(Exception ex) {
    return "<message>" + escape(String.valueOf(ex.getMessage())) + "</message>";
  }

  private void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CmResponse><StatusId>" + status + "</StatusId>"
        + body + "</CmResponse>\n").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
    exchange.sendResponseHeaders(200, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  private static Element parse(HttpExchange exchange) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    byte[] bytes = readAll(exchange);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
  }

  private static byte[] readAll(HttpExchange exchange) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int count; (count = exchange.getRequestBody().read(buf)) != -1; ) {
      out.write(buf, 0, count);
    }
    return out.toByteArray();
  }

  private static String childText(Element root, String tag) {
    for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && tag.equals(node.getNodeName())) {
        return node.getTextContent().trim();
      }
    }
    return null;
  }

  private static Map<String, String> queryParams(String query) throws UnsupportedEncodingException {
    Map<String, String> params = new HashMap<String, String>();
    if (query != null) {
      for (String pair : query.split("&")) {
        int idx = pair.indexOf('=');
        if (idx > 0) {
          params.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
      }
    }
    return params;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
