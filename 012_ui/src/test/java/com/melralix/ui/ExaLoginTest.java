package com.melralix.ui;

import static org.junit.Assert.assertTrue;

import com.melralix.stub.exa.ExaServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user signs in through the engine's own login (version 4.6); the security tokens the
 * engine gives go with each search, so the user sees the documents those tokens allow.
 */
public class ExaLoginTest {
  private static ExaServer engine;
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    engine = ExaTestSupport.startEngine();
    UiTestServer.loadSchema();
    // erin is known to the engine (users.properties: tokens sales, staff) and mapped here to group 2
    UiTestServer.sql("CALL addUser('erin', 0, -1, '', '2')");
    UiTestServer.sql("CALL addUser('frank', 0, -1, '', '2')");
    server = new UiTestServer(ExaTestSupport.config(ExaTestSupport.engineUrl(engine), "4.6",
        "<SecuritySource name=\"Engine\" type=\"exalead\" primary=\"true\"/>")).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    engine.stop();
  }

  @Test
  public void engineLoginAndTokensWithEachSearch() throws Exception {
    Browser browser = new Browser();
    ExaTestSupport.login(server, browser, "erin", "erin-pass");
    String page = browser.get(server.url("/faces/protected/exasearch.jsp"));
    assertTrue(page, page.contains("<span id=\"fs:user\">erin</span>"));
    // the memo needs the token sales, which erin's login gave: it is sent with the search
    page = browser.submit("fs", "search", "q", "sales");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">2</span>"));
    assertTrue(page, page.contains("memo south"));
    assertTrue(page, page.contains("Quarterly <strong>sales</strong>"));
  }

  @Test
  public void aSingleTokenGoesWithTheSearchToo() throws Exception {
    Browser browser = new Browser();
    ExaTestSupport.login(server, browser, "frank", "frank-pass");
    browser.get(server.url("/faces/protected/exasearch.jsp"));
    // the plan needs the token engineering, frank's only one
    String page = browser.submit("fs", "search", "q", "plan");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">1</span>"));
    assertTrue(page, page.contains("Engineering <strong>plan</strong>"));
  }

  @Test
  public void wrongPasswordIsRefusedByTheEngine() throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/login.jsp"));
    String page = browser.submit("frmLogin", "login", "loginName", "erin", "password", "wrong");
    assertTrue(browser.location(), browser.location().contains("/faces/login.jsp"));
    assertTrue(page, page.contains("The user name or password is not correct."));
  }
}
