/*
 * Exercises the connector plug-in endpoints of the shared service: listing the plug-ins loaded
 * from the mock jars, loading one by class name under an alias and unloading it, closing a
 * connector for a collection, and the data source types with their schema. CLASS is the mock
 * connector class that the load test registers again as "bymock".
 */
package com.ixsadex.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

/**
 * Connector plug-ins: the jars loaded at start, loading one by class name, closing and unloading,
 * and the data source types with their schema.
 */
public class PluginsTest {
  private static final String CLASS = "com.ixsadex.connectors.mock.MockConnector";

  @Test
  public void listsThePlugInJars() throws Exception {
    TestService s = TestService.get();
    // The root path "" and /plugins both answer the list of connector names.
    assertTrue(s.list("GET", "", null, 200).containsAll(Arrays.asList("lucid.mock", "lucid.mock2", "lucid.mock3")));
    assertTrue(s.list("GET", "/plugins", null, 200).containsAll(Arrays.asList("lucid.mock", "lucid.mock2", "lucid.mock3")));
    Map<String, Object> byCategory = s.map("GET", "/pluginsByCategory", null, 200);
    // pluginsByCategory maps category to connector to its types, here "mock" to lucid.mock to file
    // and web.
    assertEquals(Arrays.asList("file", "web"), ((Map<?, ?>) byCategory.get("mock")).get("lucid.mock"));
  }

  @Test
  public void loadsByClassNameAndUnloads() throws Exception {
    TestService s = TestService.get();
    // Loading by class name registers the connector under the alias and answers TRUE.
    assertEquals(Boolean.TRUE, s.call("POST", "/plugins?alias=bymock&class_name=" + CLASS, null, 200, new TypeReference<Boolean>() { }));
    assertTrue(s.list("GET", "/plugins", null, 200).contains("bymock"));
    // dry_run=true answers what would be unloaded without unloading it, as the next check shows.
    assertEquals(Arrays.asList("bymock"), s.list("DELETE", "/plugins?connector=bymock&dry_run=true", null, 200));
    assertTrue(s.list("GET", "/plugins", null, 200).contains("bymock"));
    assertEquals(Arrays.asList("bymock"), s.list("DELETE", "/plugins?connector=bymock", null, 200));
    assertFalse(s.list("GET", "/plugins", null, 200).contains("bymock"));
  }

  @Test
  public void closingStopsNewJobsUntilReset() throws Exception {
    TestService s = TestService.get();
    String id = s.addDataSource("closing", 1);
    // close=true for collection "closing" makes a new job start answer 500 until the state PUT
    // resets the connector for that collection.
    s.call("PUT", "/plugins/lucid.mock?collection=closing&close=true", null, 204, new TypeReference<Object>() { });
    assertEquals(500, s.call("POST", "/jobs/" + id, null).getStatus());
    s.map("PUT", "/plugins/lucid.mock/state?collection=closing", null, 200);
    s.map("POST", "/jobs/" + id, null, 200);
    assertEquals("FINISHED", s.awaitJob(id).get("state"));
  }

  @Test
  public void showsTypesAndSchema() throws Exception {
    TestService s = TestService.get();
    assertEquals(Arrays.asList("file", "web"), s.list("GET", "/plugins/lucid.mock", null, 200));
    assertEquals(Arrays.asList("file", "web"), s.list("GET", "/plugins/lucid.mock/types", null, 200));
    Map<String, Object> schema = s.map("GET", "/plugins/lucid.mock/types/web", null, 200);
    // The per-property schemas sit three levels down, at properties.properties.properties; the
    // required list is at properties.properties.required and holds only url.
    Map<?, ?> props = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) schema.get("properties")).get("properties")).get("properties");
    assertTrue(props.keySet().containsAll(Arrays.asList("url", "time", "count", "commit_on_finish", "ignore_robots", "proxy_port")));
    assertEquals(Arrays.asList("url"), ((Map<?, ?>) ((Map<?, ?>) schema.get("properties")).get("properties")).get("required"));
    // An unknown type answers 204.
    assertEquals(204, s.call("GET", "/plugins/lucid.mock/types/nosuch", null).getStatus());
  }
}
