/*
 * Exercises the data source endpoints of the shared TestService over HTTP: create, read, update
 * and delete, validation without saving, the error list of an invalid data source, usage counts
 * and a user's security filter. Each test works in its own collection, such as "crud", "valid" or
 * "bad", because every test of the JVM talks to the one running service and its stored data
 * sources.
 */
package com.ixsadex.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

/**
 * Data sources: create, read, update, delete, validation (and its errors), usage counts and a
 * user's security filter.
 */
public class DataSourcesTest {
  /**
   * The three format arguments fill id, collection and properties in that order; properties is
   * inserted without quotes, so that argument must itself be a JSON object.
   */
  private static final String DS = "{\"id\":\"%s\",\"connector\":\"lucid.mock\",\"type\":\"file\",\"collection\":\"%s\",\"properties\":%s}";

  @Test
  public void createReadUpdateDelete() throws Exception {
    TestService s = TestService.get();
    // The url is sent as "docs" and comes back as an absolute file: URI ending in /docs, so the
    // stored properties are not the raw input.
    Map<String, Object> ds = s.map("POST", "/datasources", String.format(DS, "crud1", "crud", "{\"url\":\"docs\",\"count\":3}"), 200);
    assertEquals("crud1", ds.get("id"));
    Map<?, ?> props = (Map<?, ?>) ds.get("properties");
    assertEquals(3, props.get("count"));
    assertTrue((String) props.get("url"), ((String) props.get("url")).startsWith("file:/") && ((String) props.get("url")).endsWith("/docs"));
    // A second data source in collection "crud" is added here, so the listing by collection counts
    // two: crud1 and this one.
    s.addDataSource("crud", 1);
    assertEquals(2, s.list("GET", "/datasources?collection=crud", null, 200).size());
    assertEquals("crud", s.map("GET", "/datasources/crud1", null, 200).get("collection"));

    s.call("PUT", "/datasources/crud1", String.format(DS, "crud1", "crud", "{\"url\":\"/data\",\"time\":1000}"), 200, new TypeReference<Boolean>() { });
    assertEquals(1000, ((Map<?, ?>) s.map("GET", "/datasources/crud1", null, 200).get("properties")).get("time"));
    // The path names crud1 but the body's id is "other"; the service answers 400, read with the
    // unchecked call so the status can be asserted.
    assertEquals(400, s.call("PUT", "/datasources/crud1", String.format(DS, "other", "crud", "{\"url\":\"/data\",\"time\":1}")).getStatus());

    s.call("DELETE", "/datasources/crud1", null, 204, new TypeReference<Object>() { });
    // A GET of a deleted id answers 204 with no body, which call turns into null.
    assertNull(s.call("GET", "/datasources/crud1", null, 204, new TypeReference<Object>() { }));
    // Deleting by collection answers the list of data sources it removed; only the one from
    // addDataSource is left after crud1's delete, hence 1.
    assertEquals(1, s.list("DELETE", "/datasources?collection=crud", null, 200).size());
    assertTrue(s.list("GET", "/datasources?collection=crud", null, 200).isEmpty());
  }

  @Test
  public void validatesWithoutSaving() throws Exception {
    TestService s = TestService.get();
    // With remove_unknown_props=true the answer is the normalized data source: "junk" is dropped,
    // verify_access gets the default false and url is resolved to a file: URI.
    Map<String, Object> ds = s.map("PUT", "/validation?remove_unknown_props=true",
        String.format(DS, "valid1", "valid", "{\"url\":\"x\",\"time\":5,\"junk\":1}"), 200);
    Map<?, ?> props = (Map<?, ?>) ds.get("properties");
    assertEquals(5, props.get("time"));
    assertTrue((String) props.get("url"), ((String) props.get("url")).startsWith("file:/"));
    assertEquals(Boolean.FALSE, props.get("verify_access"));
    assertTrue(!props.containsKey("junk"));
    // Validation stores nothing, so a GET of the id answers 204.
    assertEquals(204, s.call("GET", "/datasources/valid1", null).getStatus());
  }

  @Test
  public void invalidDataSourceGivesTheErrors() throws Exception {
    TestService s = TestService.get();
    // Properties with no url and a non-numeric count give two errors, listed url first and then
    // count.
    Map<String, Object> error = s.map("POST", "/datasources", String.format(DS, "bad1", "bad", "{\"count\":\"many\"}"), 400);
    List<?> errors = (List<?>) error.get("errors");
    assertEquals(errors.toString(), 2, errors.size());
    assertEquals("properties.url", ((Map<?, ?>) errors.get(0)).get("key"));
    assertEquals("properties.count", ((Map<?, ?>) errors.get(1)).get("key"));
    // With url set but neither count nor time, the first error names properties.time.
    error = s.map("POST", "/datasources", String.format(DS, "bad2", "bad", "{\"url\":\"/x\"}"), 400);
    assertEquals("properties.time", ((Map<?, ?>) ((List<?>) error.get("errors")).get(0)).get("key"));
    // A data source that fails validation is not stored.
    assertEquals(204, s.call("GET", "/datasources/bad2", null).getStatus());
  }

  @Test
  public void countsUsage() throws Exception {
    TestService s = TestService.get();
    Map<String, Object> before = s.map("GET", "/usage", null, 200);
    // A web data source raises the total and the per connector and type key by one each.
    s.map("POST", "/datasources", "{\"connector\":\"lucid.mock\",\"type\":\"web\",\"collection\":\"usage\",\"properties\":{\"url\":\"http://localhost/\",\"count\":1}}", 200);
    Map<String, Object> after = s.map("GET", "/usage", null, 200);
    assertEquals(((Number) before.get("datasources")).intValue() + 1, ((Number) after.get("datasources")).intValue());
    // The per-type key may be absent before the first web data source, so a missing value counts
    // as 0.
    Number web = (Number) before.get("datasources.lucid.mock.web");
    assertEquals((web == null ? 0 : web.intValue()) + 1, ((Number) after.get("datasources.lucid.mock.web")).intValue());
  }

  @Test
  public void buildsSecurityFilter() throws Exception {
    TestService s = TestService.get();
    String id = s.addDataSource("secured", 1);
    // The filter for user bob holds the query "-*:*" and one nested clause per data source of the
    // collection, keyed by its id.
    Map<String, Object> filter = s.map("GET", "/security_filter/secured?username=bob", null, 200);
    assertEquals("-*:*", filter.get("query"));
    Map<?, ?> nested = (Map<?, ?>) filter.get("nestedClauses");
    // This exact key list holds only while "secured" has no other data source.
    assertEquals(Arrays.asList(id), Arrays.asList(nested.keySet().toArray()));
    Map<?, ?> clauses = (Map<?, ?>) ((Map<?, ?>) nested.get(id)).get("nestedClauses");
    assertEquals("bob", clauses.get("user"));
    assertEquals(id, clauses.get("_lw_data_source_s"));
  }
}
