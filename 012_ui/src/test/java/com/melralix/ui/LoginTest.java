/*
 * Loads a fresh schema holding two internal users and starts the UI with no config text, then
 * drives login.jsp through a Browser. A correct sign-in lands on the protected search page showing
 * the user's name, and logout returns to login.jsp. A password containing an apostrophe is
 * accepted, and a wrong password keeps the browser on login.jsp with the error text.
 */
package com.melralix.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A built-in (database) user logs in on login.jsp and out again. */
public class LoginTest {
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    UiTestServer.loadSchema();
    UiTestServer.sql("CALL addInternalUser('jdoe', 'secret', 0, -1, '', '2')");
    // In SQL the doubled quote stands for one apostrophe, so the stored password is it's-me, the
    // exact value the apostrophe test submits.
    UiTestServer.sql("CALL addInternalUser('obrien', 'it''s-me', 0, -1, '', '2')");
    server = new UiTestServer(null).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void userLogsInAndOut() throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/login.jsp"));
    String page = browser.submit("frmLogin", "login", "loginName", "jdoe", "password", "secret");
    assertTrue(browser.location(), browser.location().contains("/faces/protected/search.jsp"));
    assertTrue(page, page.contains("<span id=\"fs:user\">jdoe</span>"));

    page = browser.submit("fs", "logout");
    assertTrue(browser.location(), browser.location().contains("/faces/login.jsp"));
    // After logout the session no longer carries the user, so whatever page this request ends on
    // must not show jdoe.
    page = browser.get(server.url("/faces/protected/search.jsp"));
    assertFalse(page, page.contains("jdoe"));
  }

  @Test
  public void passwordWithAnApostropheLogsIn() throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/login.jsp"));
    browser.submit("frmLogin", "login", "loginName", "obrien", "password", "it's-me");
    assertTrue(browser.location(), browser.location().contains("/faces/protected/search.jsp"));
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/login.jsp"));
    String page = browser.submit("frmLogin", "login", "loginName", "jdoe", "password", "wrong");
    assertTrue(browser.location(), browser.location().contains("/faces/login.jsp"));
    assertTrue(page, page.contains("The user name or password is not correct."));
  }
}
