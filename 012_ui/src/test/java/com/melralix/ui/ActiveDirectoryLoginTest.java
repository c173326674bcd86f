/*
 * Starts an in-memory LDAP directory and a test server whose configuration has a directory
 * security source pointing at it, then logs users in through the browser helper. With a correct
 * password the user must land on the search page with the expected security tokens and a row in
 * the users table. With a wrong password the user must stay on the login page with an error. Both
 * tests share the server and the directory, which are stopped after the last test.
 */
package com.melralix.ui;

import static com.melralix.ui.SecuritySources.DOMAIN_SID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Users log in on login.jsp through the "Active Directory" security source of the
 * component config, against the in-memory directory; the user's SIDs and groups become the
 * session's security tokens.
 */
public class ActiveDirectoryLoginTest {
  private static InMemoryDirectoryServer directory;
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    directory = SecuritySources.startDirectory();
    UiTestServer.loadSchema();
    File dir = SecuritySources.tempDir();
    server = new UiTestServer(SecuritySources.configProperties(dir,
        SecuritySources.activeDirectorySource(directory, true))).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    // With true, the in-memory server also closes the connections that are still open.
    directory.shutDown(true);
  }

  @Test
  public void directoryUserLogsInWithSidAndGroupTokens() throws Exception {
    Browser browser = new Browser();
    String page = SecuritySources.login(server, browser, "alice", "Alice-Pass1");
    assertTrue(browser.location(), browser.location().contains("/faces/protected/search.jsp"));
    assertTrue(page, page.contains("<span id=\"fs:user\">alice</span>"));
    // The list is compared in order: the login, "Everyone", the two domain SIDs ending in -1104
    // and -1105, a builtin SID, then the group names, so any change of order fails the test.
    assertEquals(Arrays.asList("alice", "Everyone", "windows:" + DOMAIN_SID + "-1104", "windows:" + DOMAIN_SID + "-1105",
        "windows:S-1-5-32-555", "Sales", "Groups", "Remote+Desktop+Users", "Builtin"),
        SecuritySources.securityService(server, browser).getSecurityTokens());
    // the directory user is added to the users table on first login
    try (Connection c = UiTestServer.db()) {
      // Only the existence of the row is checked, not the value stored in pw.
      ResultSet rs = c.createStatement().executeQuery("SELECT pw FROM users WHERE login = 'alice'");
      assertTrue(rs.next());
    }
  }

  @Test
  public void wrongPasswordIsRefusedByTheDirectory() throws Exception {
    Browser browser = new Browser();
    String page = SecuritySources.login(server, browser, "bob", "wrong");
    // A refused login leaves the browser on login.jsp rather than redirecting it to the protected
    // pages.
    assertTrue(browser.location(), browser.location().contains("/faces/login.jsp"));
    assertTrue(page, page.contains("The user name or password is not correct."));
  }
}
