/*
 * Starts the web UI with its exa engine URL pointing at a local port with no engine behind it,
 * then signs a database user in and searches. The page must show the connection error text and a
 * hit count of 0 in place of results.
 */
package com.melralix.ui;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The exa engine is down: a search shows the bundle's error message instead of hits. */
public class ExaEngineDownTest {
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    int port;
    // The socket only finds a free port and is closed at once; no engine is started on that port,
    // so every search request to it fails to connect.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    UiTestServer.loadSchema();
    UiTestServer.sql("CALL addInternalUser('jdoe', 'secret', 0, -1, '', '2')");
    server = new UiTestServer(ExaTestSupport.config("http://127.0.0.1:" + port + "/search-api/xmlv10", "4.6", null))
        .start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void searchShowsTheError() throws Exception {
    Browser browser = new Browser();
    ExaTestSupport.login(server, browser, "jdoe", "secret");
    browser.get(server.url("/faces/protected/exasearch.jsp"));
    String page = browser.submit("fs", "search", "q", "report");
    assertTrue(page, page.contains("Could not connect to the server."));
    assertTrue(page, page.contains("<span id=\"fs:nhits\">0</span>"));
  }
}
