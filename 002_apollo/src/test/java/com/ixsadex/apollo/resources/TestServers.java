package com.ixsadex.apollo.resources;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixsadex.apollo.service.ServiceMain;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

import org.apache.curator.test.TestingServer;
import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import stubs.slack.SlackServer;

/**
 * The servers the messaging service needs, started once for all tests of this JVM: ZooKeeper
 * (Curator TestingServer), Solr 5.5 in cloud mode on that ZooKeeper, GreenMail SMTP, the Slack
 * stand-in; then the service itself (ServiceMain, which also serves the scheduler stand-in found
 * on the test class path), all on free ports of 127.0.0.1.
 */
class TestServers {
  static final String SLACK_TOKEN = "xoxb-test-token";
  private static TestServers instance;

  final TestingServer zk;
  final JettySolrRunner solr;
  final GreenMail mail;
  final SlackServer slack;
  final ServiceMain service;
  final String base;
  final Client client = Client.create();
  final ObjectMapper mapper = new ObjectMapper();

  static synchronized TestServers get() throws Exception {
    if (instance == null) {
      instance = new TestServers();
      Runtime.getRuntime().addShutdownHook(new Thread() {
        @Override
        public void run() {
          instance.stop();
        }
      });
    }
    return instance;
  }

  private TestServers() throws Exception {
    zk = new TestingServer(true);
    File solrHome = Files.createTempDirectory("solr-home").toFile();
    try (InputStream in = TestServers.class.getClassLoader().getResourceAsStream("solr/solr.xml")) {
      Files.copy(in, new File(solrHome, "solr.xml").toPath());
    }
    Properties nodeProperties = new Properties();
    nodeProperties.setProperty("zkHost", zk.getConnectString());
    solr = new JettySolrRunner(solrHome.getPath(), nodeProperties, JettyConfig.builder().setContext("/solr").setPort(0).build());
    solr.start();

    mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    mail.setUser("sender@example.com", "mailer", "secret");
    mail.start();

    slack = new SlackServer(0, SLACK_TOKEN, "general", "random", "slack_bot_errors");

    System.setProperty("apollo.port", "0");
    System.setProperty("curator.zk.connect", zk.getConnectString());
    System.setProperty("slack.api.url", slack.getApiUrl());
    service = ServiceMain.start();
    base = "http://127.0.0.1:" + service.getPort() + "/v1";
  }

  static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  ClientResponse call(String method, String path, String json) {
    return json == null
        ? client.resource(base + path).accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON).method(method, ClientResponse.class)
        : client.resource(base + path).accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON).method(method, ClientResponse.class, json);
  }

  /** Calls the service and reads the JSON answer, which must have the given status. */
  <T> T call(String method, String path, String json, int status, TypeReference<T> type) throws Exception {
    ClientResponse response = call(method, path, json);
    String body = response.getStatus() == 204 ? "" : response.getEntity(String.class);
    if (response.getStatus() != status) {
      throw new AssertionError(method + " " + path + " answered " + response.getStatus() + ": " + body);
    }
    return body == null || body.isEmpty() ? null : mapper.<T>readValue(body, type);
  }

  Map<String, Object> callForMap(String method, String path, String json, int status) throws Exception {
    return call(method, path, json, status, new TypeReference<Map<String, Object>>() { });
  }

  List<Object> callForList(String method, String path, String json, int status) throws Exception {
    return call(method, path, json, status, new TypeReference<List<Object>>() { });
  }

  /** Configures the smtp service for GreenMail (or for the given port). */
  void addSmtpService(int port) throws Exception {
    call("POST", "/messaging/service", "{\"type\":\"smtp-config\",\"smtpServer\":\"127.0.0.1\",\"smtpPort\":" + port
        + ",\"smtpSSLPort\":" + port + ",\"useSSL\":false}", 204, new TypeReference<Object>() { });
  }

  /** Configures the slack service for the Slack stand-in. */
  void addSlackService() throws Exception {
    call("POST", "/messaging/service", "{\"type\":\"slack-config\",\"authenticationToken\":\"" + SLACK_TOKEN
        + "\",\"useProxy\":false,\"errorChannel\":\"slack_bot_errors\",\"template\":\"<subject> : <body>\"}", 204,
        new TypeReference<Object>() { });
  }

  static String message(String id, String type, String to, String subject, String body, String extra) {
    return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"to\":[" + to + "],\"from\":\"sender@example.com\","
        + "\"subject\":\"" + subject + "\",\"body\":\"" + body + "\"" + (extra == null ? "" : "," + extra) + "}";
  }

  void stop() {
    try {
      service.close();
      slack.stop();
      mail.stop();
      solr.stop();
      zk.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
