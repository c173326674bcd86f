package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melralix.stub.exa.ExaServer;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The exa admin side: the engine's sources with the default ones, saved to the options; the
 * engine's category groups and search fields.
 */
public class ExaAdminTest {
  private static ExaServer engine;
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    engine = ExaTestSupport.startEngine();
    UiTestServer.loadSchema();
    UiTestServer.sql("CALL addInternalUser('admin', 'adminpw', 0, -1, '', '1')");
    UiTestServer.sql("CALL addInternalUser('jdoe', 'secret', 0, -1, '', '2')");
    server = new UiTestServer(ExaTestSupport.config(ExaTestSupport.engineUrl(engine), "4.6", null)).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    engine.stop();
  }

  @Test
  public void sourcesCategoryGroupsAndSearchFields() throws Exception {
    Browser browser = new Browser();
    String page = adminexa(browser);
    // the engine's sources (ExaAdminController.updateSources)
    assertTrue(page, page.contains("value=\"files\" type=\"checkbox\""));
    assertTrue(page, page.contains("value=\"mail\" type=\"checkbox\""));
    // the category groups and search fields the engine reports, as lists of names
    assertTrue(page, page.contains("<li>Department: Engineering, Sales</li>"));
    assertTrue(page, page.contains("<li>fieldAttributes: author</li>"));

    // mail as the default source, stored in the options
    page = browser.submit("frmAdmin", "saveSources", "sources", "mail");
    try (Connection c = UiTestServer.db();
        ResultSet rs = c.createStatement().executeQuery(
            "SELECT option_list FROM opt WHERE user_id = 1 AND option_code = 'sources-searched'")) {
      assertTrue(rs.next());
      assertEquals("Top/Source/mail", rs.getString(1));
    }
    assertTrue(page, page.contains("value=\"mail\" type=\"checkbox\" checked=\"checked\""));

    // without a restart: a new session shows them ticked, and a user's search covers only them
    page = adminexa(new Browser());
    assertTrue(page, page.contains("value=\"mail\" type=\"checkbox\" checked=\"checked\""));
    Browser user = new Browser();
    ExaTestSupport.login(server, user, "jdoe", "secret");
    user.get(server.url("/faces/protected/exasearch.jsp"));
    page = user.submit("fs", "search", "q", "the");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">1</span>"));
    assertTrue(page, page.contains("Meeting notes"));
  }

  private static String adminexa(Browser browser) throws Exception {
    browser.get(server.url("/faces/adminlogin.jsp"));
    browser.submit("frmAdminLogin", "login", "loginName", "admin", "password", "adminpw");
    return browser.get(server.url("/faces/protected/adminexa.jsp"));
  }
}
