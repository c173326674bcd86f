/*
 * Checks that the web app records a session and the pages it visits in the sess_trkr and sess_page
 * tables. The schema, the user jdoe and one server are set up once for the class and the server is
 * stopped after it. The test opens the login page, checks the session row just after it is
 * created, then logs in and out and checks the session row and one row per page.
 */
package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A session and the pages it visits are recorded in the database. */
public class SessionTrackingTest {
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    UiTestServer.loadSchema();
    UiTestServer.sql("CALL addInternalUser('jdoe', 'secret', 0, -1, '', '2')");
    server = new UiTestServer(null).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void sessionAndPagesAreRecorded() throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/login.jsp"));
    // Only the cookie value before its first dot is the key used in the tables; for example
    // "abc123.node0" gives "abc123".
    String sessionId = browser.cookie("JSESSIONID").split("\\.")[0];
    try (Connection c = UiTestServer.db()) {
      ResultSet rs = c.createStatement().executeQuery("SELECT login, nvisits FROM sess_trkr WHERE sess_id = '" + sessionId + "'");
      assertTrue("session recorded when created", rs.next());
      // Only the first page load has happened so far, so the visit count must be 1.
      assertEquals(1, rs.getInt("nvisits"));
    }

    // Logging out needs the form "fs", which is on the page shown after a successful login, so
    // these two steps must stay in this order.
    browser.submit("frmLogin", "login", "loginName", "jdoe", "password", "secret");
    browser.submit("fs", "logout");

    try (Connection c = UiTestServer.db()) {
      ResultSet rs = c.createStatement().executeQuery("SELECT login, sess_url, client_addr FROM sess_trkr WHERE sess_id = '" + sessionId + "'");
      assertTrue(rs.next());
      assertEquals("jdoe", rs.getString("login"));
      assertTrue(rs.getString("sess_url"), rs.getString("sess_url").endsWith("/login.jsp"));
      assertEquals("127.0.0.1", rs.getString("client_addr"));

      // Ordering by first_accessed puts the login page first; uri only breaks ties between pages
      // first reached at the same time.
      rs = c.createStatement().executeQuery("SELECT uri, login, nvisits FROM sess_page WHERE sess_id = '" + sessionId + "' ORDER BY first_accessed, uri");
      List<String> pages = new ArrayList<String>();
      while (rs.next()) {
        pages.add(rs.getString("uri") + " " + rs.getString("login") + " " + rs.getInt("nvisits"));
      }
      // the login page with the user who logged in on it (the form posts to its URL with the
      // session id), then the search page the user logged out from
      assertEquals(pages.toString(), 2, pages.size());
      // startsWith is used because the stored URI can carry the session id after the page name.
      assertTrue(pages.toString(), pages.get(0).startsWith("/melralix/faces/login.jsp") && pages.get(0).endsWith(" jdoe 1"));
      assertTrue(pages.toString(), pages.get(1).startsWith("/melralix/faces/protected/search.jsp "));
    }
  }
}
