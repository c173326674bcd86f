package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Error path: with a broken config.properties the login page shows the bundle's error. */
public class BrokenConfigTest {
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    // no component configuration named
    server = new UiTestServer("file.log4j=/WEB-INF/log4j.properties\nfile.datasource-config=datasource-config.xml\n").start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void loginPageShowsTheStartError() throws Exception {
    String error = (String) server.servletContext().getAttribute("error");
    assertEquals("There is no \"file.component-config\" entry. Please check the config.properties file!", error);
    assertNull(server.servletContext().getAttribute("userCoordinator"));

    Browser browser = new Browser();
    String page = browser.get(server.url("/faces/login.jsp"));
    assertTrue(page, page.contains("The application could not start with its configuration."));
    assertTrue(page, page.contains("There is no \"file.component-config\" entry."));
    // the login controller's own error: without the options coordinator no setting can be read
    assertTrue(page, page.contains("<span id=\"frmLogin:errors\">The database cannot be accessed.</span>"));

    // and nobody can log in
    page = browser.submit("frmLogin", "login", "loginName", "jdoe", "password", "secret");
    assertTrue(browser.location(), browser.location().contains("/faces/login.jsp"));

    // the administrator's sign-in page shows it too
    page = new Browser().get(server.url("/faces/adminlogin.jsp"));
    assertTrue(page, page.contains("There is no \"file.component-config\" entry."));
  }
}
