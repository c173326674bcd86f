package com.ixsadex.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * The service starts with the plug-in jars of the plug-ins folder loaded, and answers its status; a reset loads the plug-ins again.
 */
public class StartupTest {
  @Test
  public void startsAndAnswersStatus() throws Exception {
    TestService s = TestService.get();
    Map<String, Object> status = s.map("GET", "/status", null, 200);
    assertEquals("connectors", status.get("name"));
    assertTrue(status.toString(), status.toString().contains("Loaded plug-in lucid.mock from"));
    s.call("PUT", "/status?initRegistry=true", null, 204, new org.codehaus.jackson.type.TypeReference<Object>() { });
    assertTrue(s.map("GET", "/status", null, 200).toString().contains("Reset with the plug-ins loaded again"));
    assertTrue(s.list("GET", "/plugins", null, 200).contains("lucid.mock"));
  }
}
