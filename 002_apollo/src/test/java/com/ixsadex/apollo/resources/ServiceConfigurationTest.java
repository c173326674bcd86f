/*
 * Checks that messaging service configs added, replaced and deleted over HTTP are written to
 * ZooKeeper and removed from it. The test reads them back directly with a Curator client. It also
 * checks that a config failing its schema is refused with field errors and leaves the stored
 * config unchanged.
 */
package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.junit.Test;

public class ServiceConfigurationTest {

  /**
   * Returns the JSON stored for a message type, or null when its node does not exist; each call
   * opens and closes its own client.
   */
  private static String stored(TestServers s, String type) throws Exception {
    // RetryOneTime(100) retries a failed operation once, after 100 ms.
    try (CuratorFramework zk = CuratorFrameworkFactory.newClient(s.zk.getConnectString(), new RetryOneTime(100))) {
      zk.start();
      String path = "/lucid/messaging/" + type;
      // The node's existence is checked first, because getData throws on a missing node; the
      // stored bytes are decoded as UTF-8.
      return zk.checkExists().forPath(path) == null ? null : new String(zk.getData().forPath(path), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void addListUpdateAndRemoveConfigsKeptInZooKeeper() throws Exception {
    TestServers s = TestServers.get();
    // The log service config is already stored before this test adds anything.
    assertTrue(stored(s, "log"), stored(s, "log").contains("logging-message-service-config"));

    s.addSmtpService(2525);
    List<Object> configs = s.callForList("GET", "/messaging/service", null, 200);
    // The checks search the list's toString, so they match the key=value form of the parsed maps
    // and not JSON.
    assertTrue(configs.toString(), configs.toString().contains("type=logging-message-service-config"));
    assertTrue(configs.toString(), configs.toString().contains("smtpPort=2525"));
    assertTrue(stored(s, "smtp").contains("\"smtpPort\":2525"));

    // The PUT replaces the stored config, so the new port 2526 must reach ZooKeeper.
    s.call("PUT", "/messaging/service/smtp", "{\"type\":\"smtp-config\",\"smtpServer\":\"127.0.0.1\",\"smtpPort\":2526,"
        + "\"smtpSSLPort\":465,\"useSSL\":false}", 204, null);
    assertTrue(stored(s, "smtp").contains("\"smtpPort\":2526"));

    s.call("DELETE", "/messaging/service/smtp", null, 204, null);
    assertNull(stored(s, "smtp"));
    // Deleting the config also drops it from the listing.
    assertTrue(!s.callForList("GET", "/messaging/service", null, 200).toString().contains("smtp-config"));
    // a second remove finds no service
    Map<String, Object> error = s.callForMap("DELETE", "/messaging/service/smtp", null, 400);
    assertTrue(error.toString(), error.get("message").toString().contains("No service is configured for smtp"));
  }

  @Test
  public void slackConfigWithoutUseProxyIsAccepted() throws Exception {
    TestServers s = TestServers.get();
    // useProxy is left out, and the config is still accepted with 204.
    s.call("POST", "/messaging/service", "{\"type\":\"slack-config\",\"authenticationToken\":\"" + TestServers.SLACK_TOKEN
        + "\",\"errorChannel\":\"slack_bot_errors\",\"template\":\"<subject> : <body>\"}", 204, null);
  }

  @Test
  public void configThatFailsItsSchemaIsRefused() throws Exception {
    TestServers s = TestServers.get();
    // This config has no authenticationToken, which the slack schema requires.
    Map<String, Object> error = s.callForMap("POST", "/messaging/service",
        "{\"type\":\"slack-config\",\"useProxy\":false,\"template\":\"<body>\"}", 400);
    // The whole errors list is compared through toString, so it must hold exactly this one error
    // in this form.
    assertEquals("[{key=authenticationToken, code=value.required, message='authenticationToken' is required}]",
        error.get("errors").toString());

    error = s.callForMap("POST", "/messaging/service",
        "{\"type\":\"logging-message-service-config\",\"defaultLogLevel\":\"verbose\",\"template\":\"<body>\"}", 400);
    assertEquals("value.not.allowed", ((Map<?, ?>) ((List<?>) error.get("errors")).get(0)).get("code"));
    // The refused config did not overwrite the stored one, which still holds the level info.
    assertTrue(stored(s, "log").contains("\"defaultLogLevel\":\"info\""));
  }
}
