package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.common.SolrDocument;
import org.junit.Test;

public class StoreAndScheduleTest {

  private static SolrDocument stored(String id) throws Exception {
    try (CloudSolrClient solr = new CloudSolrClient(TestServers.get().zk.getConnectString())) {
      solr.setDefaultCollection("system_messages");
      List<SolrDocument> docs = solr.query(new SolrQuery("id:" + id)).getResults();
      return docs.isEmpty() ? null : docs.get(0);
    }
  }

  private static SolrDocument waitStored(String id, boolean present) throws Exception {
    for (int i = 0; i < 100; i++) {
      SolrDocument doc = stored(id);
      if ((doc != null) == present) {
        return doc;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("message " + id + (present ? " never stored" : " never removed"));
  }

  private static boolean waitPosted(String channel, String text, long millis) throws Exception {
    for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
      if (TestServers.get().slack.posts(channel).toString().contains(text)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void rateLimitsAndArchivesSentMessages() throws Exception {
    TestServers s = TestServers.get();
    System.setProperty("com.ixsadex.apollo.messaging.rateLimit", "300");
    try {
      long start = System.currentTimeMillis();
      Map<String, Object> response = s.callForMap("POST", "/messaging/send", "["
          + TestServers.message("arch-1", "log", "\"a\",\"b\"", "Archived", "kept in solr", null) + ","
          + TestServers.message("arch-2", "log", "\"c\"", "Archived", "too", null) + "]", 200);
      assertTrue(System.currentTimeMillis() - start >= 600);
      assertEquals(true, response.get("rateLimited"));
    } finally {
      System.clearProperty("com.ixsadex.apollo.messaging.rateLimit");
    }
    SolrDocument doc = waitStored("arch-1", true);
    assertEquals("[a, b]", doc.getFieldValue("to_ss").toString());
    assertEquals("log", doc.getFieldValue("type_s"));
    assertEquals("[kept in solr]", doc.getFieldValue("body_txt").toString());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void schedulesMessagesAndSendsThemWhenTheSchedulerCallsBack() throws Exception {
    TestServers s = TestServers.get();
    s.addSlackService();
    long due = System.currentTimeMillis() + 4000;
    Map<String, Object> response = s.callForMap("POST", "/messaging/send", "["
        + TestServers.message("sched-1", "slack", "\"general\"", "Later", "first text", "\"schedule\":{\"startTime\":" + due + "}") + ","
        + TestServers.message("sched-2", "slack", "\"general\"", "Later", "never sent", "\"schedule\":{\"startTime\":" + due + "}") + "]", 200);
    assertTrue(((Map<String, Object>) response.get("scheduled")).containsKey("sched-1"));

    Map<String, Object> scheduled = s.callForMap("GET", "/messaging/scheduled", null, 200);
    assertEquals("service://messaging/send/slack/sched-1",
        ((Map<String, Object>) ((Map<String, Object>) scheduled.get("sched-1")).get("callParams")).get("uri"));
    waitStored("sched-1", true);

    // delete the second (no save follows to commit it); update the first before it is due
    Map<String, Object> removed = s.callForMap("DELETE", "/messaging/schedule/sched-2", "\"slack\"", 200);
    assertEquals("[sched-2]", removed.get("removed").toString());
    waitStored("sched-2", false);
    Map<String, Object> updated = s.callForMap("PUT", "/messaging/schedule/sched-1",
        TestServers.message("sched-1", "slack", "\"general\"", "Later", "updated text", null), 200);
    assertTrue(((Map<String, Object>) updated.get("scheduled")).containsKey("sched-1"));

    assertFalse(waitPosted("general", "updated text", 1000));
    assertTrue(waitPosted("general", "Later : updated text", 10000));
    assertFalse(s.slack.posts("general").toString().contains("first text"));
    assertFalse(s.slack.posts("general").toString().contains("never sent"));
    assertTrue(s.callForMap("GET", "/messaging/scheduled", null, 200).isEmpty());
  }
}
