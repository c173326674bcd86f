/*
 * Drives crawl jobs of the lucid.mock connector over REST: data sources come from addDataSource
 * with a document count, jobs are started by POST /jobs/<id>, and awaitJob polls until the job has
 * ended. A count of 0 gives a job still RUNNING when listed, which the tests stop with DELETE and
 * a wait_time. Later checks cover the run history, the crawl db tables, deleting output, and the
 * metric set built from the service's ConnectorManager.
 */
package com.ixsadex.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.connectors.ConnectorManager;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

/**
 * Crawl jobs of the mock connector: run (the documents flow through the pipeline into the sink),
 * list and stop; the history, the crawl db and the output of a data source; the metrics.
 */
public class JobsTest {
  @Test
  public void runsListsAndStopsJobs() throws Exception {
    TestService s = TestService.get();
    String id = s.addDataSource("jobs", 5);
    Map<String, Object> started = s.map("POST", "/jobs/" + id, null, 200);
    assertEquals(id, started.get("id"));
    // Starting a job writes a ZooKeeper node at /stateful/connectors/<id>, read here through the
    // service's own Curator client; its text ends with the service path /v1/connectors in quotes.
    byte[] stored = s.service.getInjector().getInstance(CuratorComponent.class).get().getData().forPath("/stateful/connectors/" + id);
    assertTrue(new String(stored, "UTF-8").endsWith("/v1/connectors\""));
    Map<String, Object> status = s.awaitJob(id);
    assertEquals("FINISHED", status.get("state"));
    // All 5 documents of the mock source are counted as new, and the pipeline endpoint reports the
    // same 5 as completed.
    assertEquals(5, ((Map<?, ?>) status.get("counters")).get("new"));
    Map<String, Object> pipeline = s.map("GET", "/jobs/" + id + "/pipeline", null, 200);
    assertEquals(5, ((Map<?, ?>) pipeline.get("counters")).get("new"));
    assertEquals(5, pipeline.get("pipeline.complete"));

    String endless = s.addDataSource("jobs", 0);
    s.map("POST", "/jobs/" + endless, null, 200);
    List<Object> jobs = s.list("GET", "/jobs?connector=lucid.mock", null, 200);
    assertTrue(jobs.toString(), jobs.toString().contains("id=" + endless + ", state=RUNNING"));
    // Starting a job whose job is still running answers 500.
    assertEquals(500, s.call("POST", "/jobs/" + endless, null).getStatus());
    // DELETE with wait_time waits for the job to stop and answers TRUE.
    assertEquals(Boolean.TRUE, s.call("DELETE", "/jobs/" + endless + "?wait_time=5000", null, 200, new TypeReference<Boolean>() { }));
    assertEquals("STOPPED", s.map("GET", "/jobs/" + endless, null, 200).get("state"));

    s.map("POST", "/jobs/" + endless, null, 200);
    // Stopping by collection answers an empty list here, while the restarted job still ends
    // STOPPED.
    assertTrue(s.list("DELETE", "/jobs?collection=jobs&wait_time=5000", null, 200).isEmpty());
    assertEquals("STOPPED", s.map("GET", "/jobs/" + endless, null, 200).get("state"));
  }

  @Test
  public void deletingDataSourceWithRunningJobGives409() throws Exception {
    TestService s = TestService.get();
    String id = s.addDataSource("conflict", 0);
    s.map("POST", "/jobs/" + id, null, 200);
    // A data source with a running job can't be deleted: 409, and the data source stays readable.
    assertEquals(409, s.call("DELETE", "/datasources/" + id, null).getStatus());
    assertNotNull(s.map("GET", "/datasources/" + id, null, 200));
    s.call("DELETE", "/jobs/" + id + "?wait_time=5000", null, 200, new TypeReference<Boolean>() { });
    assertEquals(204, s.call("DELETE", "/datasources/" + id, null).getStatus());
  }

  @Test
  public void keepsHistory() throws Exception {
    TestService s = TestService.get();
    String id = s.addDataSource("history", 2);
    // Two runs of 2 documents each; each run is awaited so the second start doesn't hit the 500
    // for a running job.
    for (int i = 0; i < 2; i++) {
      s.map("POST", "/jobs/" + id, null, 200);
      s.awaitJob(id);
    }
    List<Object> history = s.list("GET", "/history/" + id, null, 200);
    assertEquals(2, history.size());
    assertEquals(2, ((Map<?, ?>) history.get(0)).get("new"));
    // The cumulative entry sums the runs: new 2 + 2 = 4 over 2 runs.
    Map<?, ?> cumulative = (Map<?, ?>) s.list("GET", "/history/" + id + "?cumulative=true", null, 200).get(0);
    assertEquals(4, cumulative.get("new"));
    assertEquals(2, cumulative.get("runs"));
    s.call("DELETE", "/history/" + id, null, 204, new TypeReference<Object>() { });
    assertTrue(s.list("GET", "/history/" + id, null, 200).isEmpty());
  }

  @Test
  public void showsAndEditsCrawlDb() throws Exception {
    TestService s = TestService.get();
    String id = s.addDataSource("crawldb", 3);
    s.map("POST", "/jobs/" + id, null, 200);
    s.awaitJob(id);
    String db = "/datasources/" + id + "/db";
    assertEquals(3, ((Map<?, ?>) s.map("GET", db, null, 200).get("tables")).get("processed"));
    assertEquals(3, s.map("GET", db + "/processed", null, 200).get("size"));
    Map<String, Object> items = s.map("GET", db + "/processed/items?rows=2", null, 200);
    // rows=2 limits the items to the first two keys.
    assertEquals("[file:///tmp/0.txt, file:///tmp/1.txt]", items.keySet().toString());
    // The item key is URL-encoded in the path: ":" becomes %3A and "/" becomes %2F.
    String item = db + "/processed/items/file%3A%2F%2F%2Ftmp%2F1.txt";
    // A single item answers the same Long value the listing gives for that key.
    assertEquals(items.get("file:///tmp/1.txt"), s.call("GET", item, null, 200, new TypeReference<Long>() { }));
    s.call("DELETE", item, null, 204, new TypeReference<Object>() { });
    assertEquals("[file:///tmp/0.txt, file:///tmp/2.txt]", s.map("GET", db + "/processed/items", null, 200).keySet().toString());
    // Clearing a table answers TRUE and leaves it empty.
    assertEquals(Boolean.TRUE, s.call("DELETE", db + "/processed", null, 200, new TypeReference<Boolean>() { }));
    assertTrue(s.map("GET", db + "/processed", null, 200).isEmpty());
    // The job runs again to refill the db before the whole db is deleted.
    s.map("POST", "/jobs/" + id, null, 200);
    s.awaitJob(id);
    s.call("DELETE", db, null, 204, new TypeReference<Object>() { });
    assertTrue(((Map<?, ?>) s.map("GET", db, null, 200).get("tables")).isEmpty());
  }

  @Test
  public void deletesOutput() throws Exception {
    TestService s = TestService.get();
    String id = s.addDataSource("output", 3);
    s.map("POST", "/jobs/" + id, null, 200);
    s.awaitJob(id);
    // Deleting the output sends deletes through the pipeline: the counters show 3 new and 3
    // deleted.
    s.call("DELETE", "/datasources/" + id + "/output", null, 204, new TypeReference<Object>() { });
    Map<?, ?> counters = (Map<?, ?>) s.map("GET", "/jobs/" + id + "/pipeline", null, 200).get("counters");
    assertEquals(3, counters.get("new"));
    assertEquals(3, counters.get("deleted"));
  }

  @Test
  public void measuresDataSources() throws Exception {
    TestService s = TestService.get();
    Map<String, Object> ds = s.map("POST", "/datasources", "{\"connector\":\"lucid.mock\",\"type\":\"web\",\"collection\":\"metrics\","
        + "\"properties\":{\"url\":\"http://localhost/\",\"count\":4}}", 200);
    s.map("POST", "/jobs/" + ds.get("id"), null, 200);
    s.awaitJob((String) ds.get("id"));
    // The metric set reads the ConnectorManager directly; gauge names are connector, "datasource",
    // type and counter joined by dots.
    Map<String, Metric> metrics = new ConnectorsStatisticsMetricSet(s.service.getInjector().getInstance(ConnectorManager.class)).getMetrics();
    assertEquals(4, ((Gauge<?>) metrics.get("lucid.mock.datasource.web.docs.new")).getValue());
    // The count is only bounded below, since other tests add data sources to the same service.
    assertTrue(((Integer) ((Gauge<?>) metrics.get("lucid.mock.datasource.count")).getValue()) >= 1);
  }
}
