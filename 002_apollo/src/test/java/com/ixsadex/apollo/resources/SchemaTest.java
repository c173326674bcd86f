/*
 * Reads the messaging service's JSON schemas over HTTP. It reads the SMTP config schema on its
 * own, then every config schema keyed by config type. It also reads the list of message types that
 * can be sent.
 */
package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SchemaTest {

  @Test
  @SuppressWarnings("unchecked")
  public void showsConfigSchemasAndSupportedTypes() throws Exception {
    TestServers s = TestServers.get();
    // The last argument is the HTTP status the call must return; the JSON body comes back as a
    // map.
    Map<String, Object> smtp = s.callForMap("GET", "/messaging/service/schema/smtp", null, 200);
    assertEquals("SMTP Message Service", smtp.get("title"));
    Map<String, Map<String, Object>> props = (Map<String, Map<String, Object>>) smtp.get("properties");
    assertEquals(new HashSet<>(Arrays.asList("smtpServer", "smtpPort", "smtpSSLPort", "useSSL")), props.keySet());
    assertEquals("integer", props.get("smtpPort").get("type"));
    // assertEquals(Object, Object) is used here, so the parsed JSON numbers must be Integers for
    // 25 and 0 to match.
    assertEquals(25, props.get("smtpPort").get("default"));
    assertEquals(0, props.get("smtpPort").get("minimum"));

    Map<String, Object> all = s.callForMap("GET", "/messaging/service/schema", null, 200);
    // Schemas are keyed by config type name, such as smtp-config, and not by the short type smtp
    // that the path above uses.
    assertEquals(new HashSet<>(Arrays.asList("logging-message-service-config", "smtp-config", "slack-config")), all.keySet());
    Map<String, Object> slack = (Map<String, Object>) all.get("slack-config");
    // The required fields are compared as a list, so their order counts.
    assertEquals(Arrays.asList("authenticationToken", "template"), slack.get("required"));
    Map<String, Object> level = ((Map<String, Map<String, Object>>) ((Map<String, Object>) all.get("logging-message-service-config"))
        .get("properties")).get("defaultLogLevel");
    // The enum of log levels must keep exactly this order.
    assertEquals(Arrays.asList("debug", "info", "warn", "error"), level.get("enum"));

    // The short message types are compared as a set, so the order in which /messaging lists them
    // does not matter.
    List<Object> types = s.callForList("GET", "/messaging", null, 200);
    assertEquals(new HashSet<Object>(Arrays.asList("log", "smtp", "slack")), new HashSet<>(types));
  }
}
