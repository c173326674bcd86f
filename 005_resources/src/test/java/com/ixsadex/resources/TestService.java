/*
 * Starts the connectors service once per JVM and gives the tests HTTP helpers for it. The
 * constructor starts ZooKeeper, writes the mock plug-in jars into a temp folder and sets the
 * system properties before ServiceMain.start reads them. call sends JSON and checks the status,
 * map and list fix the answer type, addDataSource and awaitJob build on them, and a shutdown hook
 * stops everything.
 */
package com.ixsadex.resources;

import com.ixsadex.apollo.service.ServiceMain;
import com.ixsadex.connectors.mock.ConnectorPluginBuilder;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.commons.io.FileUtils;
import org.apache.curator.test.TestingServer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * The connectors service as a user starts it, once for all tests of this JVM: ZooKeeper (Curator
 * TestingServer), the mock plug-in jars that ConnectorPluginBuilder writes in the plug-ins
 * folder, then ServiceMain on a free port of 127.0.0.1.
 */
class TestService {
  /**
   * The one instance shared by all tests, so data sources and jobs of one test stay visible to the
   * others.
   */
  private static TestService instance;

  final TestingServer zk;
  final File dir;
  final ServiceMain service;
  final String base;
  final Client client = Client.create();
  final ObjectMapper mapper = new ObjectMapper();

  /**
   * synchronized so that concurrent first calls build a single service; the shutdown hook closes
   * it at JVM exit.
   */
  static synchronized TestService get() throws Exception {
    if (instance == null) {
      instance = new TestService();
      Runtime.getRuntime().addShutdownHook(new Thread() {
        @Override
        public void run() {
          instance.stop();
        }
      });
    }
    return instance;
  }

  private TestService() throws Exception {
    // TestingServer(true) starts ZooKeeper at once, so its connect string is valid for the
    // properties below.
    zk = new TestingServer(true);
    dir = Files.createTempDirectory("connectors").toFile();
    File plugins = new File(dir, "plugins");
    // The jars must exist before ServiceMain starts, because the service loads the plug-ins folder
    // at start.
    ConnectorPluginBuilder.buildMockPlugins(plugins);
    // Port 0 lets the service bind a free port, which getPort then reports for base.
    System.setProperty("apollo.port", "0");
    System.setProperty("curator.zk.connect", zk.getConnectString());
    System.setProperty("connectors.plugins.dir", plugins.getPath());
    System.setProperty("connectors.resources.dir", new File(dir, "resources").getPath());
    service = ServiceMain.start();
    base = "http://127.0.0.1:" + service.getPort() + "/v1/connectors";
  }

  /**
   * Answers the raw response without any status check; a null json sends no body.
   */
  ClientResponse call(String method, String path, String json) {
    return json == null
        ? client.resource(base + path).accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON).method(method, ClientResponse.class)
        : client.resource(base + path).accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON).method(method, ClientResponse.class, json);
  }

  /** Calls the service and reads the JSON answer, which must have the given status. */
  <T> T call(String method, String path, String json, int status, TypeReference<T> type) throws Exception {
    ClientResponse response = call(method, path, json);
    // A 204 body is not read, so it is taken as empty and the call returns null.
    String body = response.getStatus() == 204 ? "" : response.getEntity(String.class);
    if (response.getStatus() != status) {
      // A status other than the expected one fails the test with the method, path, status and
      // body.
      throw new AssertionError(method + " " + path + " answered " + response.getStatus() + ": " + body);
    }
    return body == null || body.isEmpty() ? null : mapper.<T>readValue(body, type);
  }

  Map<String, Object> map(String method, String path, String json, int status) throws Exception {
    return call(method, path, json, status, new TypeReference<Map<String, Object>>() { });
  }

  List<Object> list(String method, String path, String json, int status) throws Exception {
    return call(method, path, json, status, new TypeReference<List<Object>>() { });
  }

  /** Adds a file data source of the mock connector that makes count documents; its id. */
  String addDataSource(String collection, int count) throws Exception {
    // The data source uses pipeline "mock" and url /nonexistent, with count the number of
    // documents the mock makes.
    Map<String, Object> ds = map("POST", "/datasources", "{\"connector\":\"lucid.mock\",\"type\":\"file\",\"collection\":\"" + collection
        + "\",\"pipeline\":\"mock\",\"properties\":{\"url\":\"/nonexistent\",\"count\":" + count + "}}", 200);
    return (String) ds.get("id");
  }

  /** Waits until the data source's job has ended; its status. */
  Map<String, Object> awaitJob(String id) throws Exception {
    // Up to 200 polls 100 ms apart, about 20 s plus request time, before the test fails.
    for (int i = 0; i < 200; i++) {
      Map<String, Object> status = map("GET", "/jobs/" + id, null, 200);
      String state = (String) status.get("state");
      // Any state other than STARTING, RUNNING or STOPPING counts as ended, such as FINISHED or
      // STOPPED.
      if (!state.equals("STARTING") && !state.equals("RUNNING") && !state.equals("STOPPING")) {
        return status;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("job of " + id + " still running");
  }

  void stop() {
    // Runs in the shutdown hook, so errors are printed rather than thrown; an exception from
    // service.close skips closing ZooKeeper and deleting the folder.
    try {
      service.close();
      zk.close();
      FileUtils.deleteQuietly(dir);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
