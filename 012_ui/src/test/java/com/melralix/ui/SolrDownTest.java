/*
 * Points the search page at a Solr URL where nothing listens and checks that a logged-in search
 * shows the connection error and a hit count of 0.
 */
package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The search page with the Solr of the component config down: the bundle's message, no hits. */
public class SolrDownTest {
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    UiTestServer.loadSchema();
    UiTestServer.sql("CALL addInternalUser('jdoe', 'secret', 0, -1, '', '2')");
    // Binding to port 0 makes the system pick a free port; the socket is closed at the end of the
    // try, so nothing listens there and connections to it fail, unless another process takes the
    // port in the meantime.
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    server = new UiTestServer(SearchScreensTest.configFor("http://127.0.0.1:" + port + "/solr/melralix")).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void searchSaysServerUnreachable() throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/login.jsp"));
    browser.submit("frmLogin", "login", "loginName", "jdoe", "password", "secret");
    String page = browser.submit("fs", "search", "query", "pump");
    assertTrue(page, page.contains("<p id=\"errors\" style=\"color:red\">Could not connect to the server.</p>"));
    assertEquals("0", SearchScreensTest.hitsCount(page));
  }
}
