/*
 * Turns the anonymousLogin option on in the database and indexes two documents into an embedded
 * Solr. A browser that never signs in then opens the search page, sees no user element and gets
 * exactly one hit when searching for pump.
 */
package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** With the option anonymousLogin on, the search page searches without sign-in. */
public class AnonymousSearchTest {
  private static SolrTestServer solr;
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    UiTestServer.loadSchema();
    // The option row of user_id 1 is set before the server is created.
    UiTestServer.sql("UPDATE opt SET option_list = 'true' WHERE user_id = 1 AND option_code = 'anonymousLogin'");
    solr = new SolrTestServer();
    // Only doc1's text mentions pump, hence the single hit expected below.
    solr.update("<add>" + SearchScreensTest.doc("doc1", "Pump design review", "Design review of the new pump housing.", "doc",
        3400, "2025-11-20T08:00:00Z", "bob") + SearchScreensTest.doc("doc2", "Release notes", "Release notes of the valve.",
        "txt", 560, "2025-03-02T08:00:00Z", "alice") + "</add>");
    server = new UiTestServer(SearchScreensTest.configFor(solr.url())).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    // The null checks cover a start that failed partway, since JUnit still runs this method.
    if (server != null) {
      server.stop();
    }
    if (solr != null) {
      solr.stop();
    }
  }

  @Test
  public void searchesWithoutSignIn() throws Exception {
    Browser browser = new Browser();
    String page = browser.get(server.url("/faces/protected/search.jsp"));
    // No user is rendered because nobody signed in.
    assertFalse(page, page.contains("id=\"fs:user\""));
    page = browser.submit("fs", "search", "query", "pump");
    assertEquals("1", SearchScreensTest.hitsCount(page));
    assertTrue(page, page.contains("design revie"));
  }
}
