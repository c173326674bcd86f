/*
 * Signs in through adminlogin.jsp: the group 1 user reaches the protected admin.jsp, sees its own
 * name and can log out, after which the protected page no longer shows a signed-in user; the user
 * only in group 2 stays on the login page with a refusal message.
 */
package com.melralix.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Admin login and logout on adminlogin.jsp, allowed by the permission bits of the user's groups. */
public class AdminLoginTest {
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    UiTestServer.loadSchema();
    // group 1 Administrators (permissions 7), group 2 Users (permission 1 only)
    UiTestServer.sql("CALL addInternalUser('admin', 'adminpw', 0, -1, '', '1')");
    UiTestServer.sql("CALL addInternalUser('jdoe', 'secret', 0, -1, '', '2')");
    server = new UiTestServer(null).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void adminLogsInAndOut() throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/adminlogin.jsp"));
    String page = browser.submit("frmAdminLogin", "login", "loginName", "admin", "password", "adminpw");
    // The current location is the failure message.
    assertTrue(browser.location(), browser.location().contains("/faces/protected/admin.jsp"));
    assertTrue(page, page.contains("<span id=\"frmAdmin:user\">admin</span>"));

    browser.submit("frmAdmin", "logout");
    assertTrue(browser.location(), browser.location().contains("/faces/adminlogin.jsp"));
    // After logout, requesting the protected page must not render the signed-in user element.
    page = browser.get(server.url("/faces/protected/admin.jsp"));
    assertFalse(page, page.contains("frmAdmin:user"));
  }

  @Test
  public void userWithoutAdminPermissionIsRefused() throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/adminlogin.jsp"));
    String page = browser.submit("frmAdminLogin", "login", "loginName", "jdoe", "password", "secret");
    // A refused sign-in stays on adminlogin.jsp.
    assertTrue(browser.location(), browser.location().contains("/faces/adminlogin.jsp"));
    assertTrue(page, page.contains("You have no permission to sign in as an administrator."));
  }
}
