/*
 * Writes two user property files into a temp directory. The first source gets its file through a
 * system property, the second through the Connection source attribute of its configuration
 * element. The test loads the schema and starts the server with configuration built from both
 * source elements. The single test logs carol in through a browser session and checks the
 * redirect, the displayed user name and the combined token list.
 */
package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melralix.common.security.WindowsSecuritySource;

/**
 * A user logs in on login.jsp through the "Windows Authentication" source (primary)
 * and the "Innovator" source (the other one); the tokens of both are collected.
 */
public class WindowsInnovatorLoginTest {
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    File dir = SecuritySources.tempDir();
    File windowsUsers = new File(dir, "windows-users.properties");
    // Both files give carol the same password, so one login is accepted by both sources.
    Files.write(windowsUsers.toPath(), "carol = Carol-Pass1, Engineering, Domain Users\n".getBytes(StandardCharsets.UTF_8));
    // The property is set in this JVM before the server starts, since the embedded web app runs in
    // the same process.
    System.setProperty(WindowsSecuritySource.USERS_PROPERTY, windowsUsers.getPath());
    File innovatorUsers = new File(dir, "innovator-users.properties");
    Files.write(innovatorUsers.toPath(), "carol = Carol-Pass1, Designers\n".getBytes(StandardCharsets.UTF_8));
    UiTestServer.loadSchema();
    server = new UiTestServer(SecuritySources.configProperties(dir,
        "<SecuritySource name=\"windows\" type=\"Windows Authentication\" primary=\"true\" domain=\"CORP\"/>"
        + "<SecuritySource name=\"innovator\" type=\"Innovator\" primary=\"false\">"
        + "<Connection source=\"" + innovatorUsers.getPath() + "\"/></SecuritySource>")).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void userLogsInWithWindowsAndInnovatorTokens() throws Exception {
    Browser browser = new Browser();
    String page = SecuritySources.login(server, browser, "carol", "Carol-Pass1");
    assertTrue(browser.location(), browser.location().contains("/faces/protected/search.jsp"));
    assertTrue(page, page.contains("<span id=\"fs:user\">carol</span>"));
    // Tokens are expected from the primary source first, then from the other; the group name with
    // a space is expected with "+" in its place.
    assertEquals(Arrays.asList("carol", "Engineering", "Domain+Users", "carol", "Designers"),
        SecuritySources.securityService(server, browser).getSecurityTokens());
  }
}
