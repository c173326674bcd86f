/*
 * Runs the connector host as a separate JVM on a generated configuration directory and points a
 * test server's admin console at it. It then sets up connectors two ways: through the admin pages
 * as a logged-in admin, and through the add and update connector servlets with plain form posts.
 * After each step it checks the page text and also asks the host's own servlets, through acm(),
 * whether the host stored the change. The host, the server and the temporary directory are created
 * once in start and removed in stop.
 */
package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melralix.ui.dat.Config;

/**
 * Admin console: remote connectors through the connector-manager host stand-in
 * (stubs/connector-manager) with the connector plug-in (008), started as a child process: the
 * connector types, a new connector's configuration form, saving it, its schedule, and the add and
 * update connector servlets.
 */
public class AdminConnectorsTest {
  private static Process host;
  private static String acmUrl;
  private static UiTestServer server;
  private static File dir;
  private static File docs;

  @BeforeClass
  public static void start() throws Exception {
    UiTestServer.loadSchema();
    // The admin account that remoteConnector logs in with.
    UiTestServer.sql("CALL addInternalUser('admin', 'adminpw', 0, -1, '', '1')");
    dir = Files.createTempDirectory("mlx-acm").toFile();
    // An empty folder, used as the start path of the file connectors configured below.
    docs = new File(dir, "docs");
    docs.mkdirs();
    acmUrl = startHost(new File(dir, "acm"));
    // The engine address uses port 1 on the loopback, the same address the host's component config
    // is rewritten to in startHost.
    server = new UiTestServer(AdminConsoleTest.config(dir, acmUrl, "http://127.0.0.1:1/solr/melralix")).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    // The null checks let stop run even after a start that failed part way.
    if (server != null) {
      server.stop();
    }
    if (host != null) {
      host.destroy();
      // Waiting for the process to exit comes before the directory it runs in is deleted.
      host.waitFor();
    }
    delete(dir);
  }

  /**
   * Starts the host on the plug-in's shipped common directory (its Spring context and configs; no
   * search engine), on this test's class path without the web app's own classes (the host and the
   * plug-in read their own "resources" bundle). Returns the host's servlet URL.
   */
  private static String startHost(File commonDir) throws Exception {
    commonDir.mkdirs();
    Files.write(new File(commonDir, "applicationContext.xml").toPath(),
        AdminConsoleTest.resource("/acm/applicationContext.xml").getBytes(StandardCharsets.UTF_8));
    // The shipped component config is rewritten so the host uses the port-1 engine address and the
    // test database name instead of "melralix".
    Files.write(new File(commonDir, "component-config.xml").toPath(), AdminConsoleTest.resource("/acm/component-config.xml")
        .replace("http://127.0.0.1:8983/", "http://127.0.0.1:1/").replace("3306/melralix", "3306/" + UiTestServer.DB)
        .getBytes(StandardCharsets.UTF_8));
    Files.write(new File(commonDir, "connector-config.xml").toPath(),
        AdminConsoleTest.resource("/acm/connector-config.xml").getBytes(StandardCharsets.UTF_8));
    // Gives the host the absolute paths of the two config files written just above.
    Files.write(new File(commonDir, "config.properties").toPath(),
        ("file.component-config=" + new File(commonDir, "component-config.xml").getAbsolutePath() + "\n"
            + "file.connector-config=" + new File(commonDir, "connector-config.xml").getAbsolutePath() + "\n")
            .getBytes(StandardCharsets.UTF_8));

    List<String> exclude = new ArrayList<String>();
    // Paths are compared as File paths, because code-source locations come from URIs while class
    // path entries are plain strings.
    exclude.add(new File(Config.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
    exclude.add(new File(AdminConnectorsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
    StringBuilder classPath = new StringBuilder();
    for (String entry : testClassPath()) {
      if (!exclude.contains(new File(entry).getPath())) {
        classPath.append(classPath.length() > 0 ? File.pathSeparator : "").append(entry);
      }
    }
    // The host is started with "0" and the common directory, and the port it reports is read from
    // its output below. Standard error is merged into standard output so that a single reader sees
    // both.
    host = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath.toString(),
        "com.google.enterprise.connector.manager.ConnectorManager", "0", commonDir.getPath())
        .directory(commonDir).redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream(), StandardCharsets.UTF_8));
    String line;
    // Skips the start-up output up to the port line. If the stream ends first, the process ended
    // without reporting a port.
    while ((line = out.readLine()) != null && !line.startsWith("CONNECTOR_MANAGER_PORT=")) {
      // start-up log
    }
    if (line == null) {
      throw new IllegalStateException("The connector manager did not start");
    }
    // Keeps reading the host's output after start-up, so the process is not held up by a full
    // output pipe.
    Thread drain = new Thread(() -> {
      try {
        while (out.readLine() != null) {
          // the host's log
        }
      } catch (IOException ex) {
        // the process has ended
      }
    });
    // A daemon thread does not keep the JVM running once the tests are done.
    drain.setDaemon(true);
    drain.start();
    return "http://127.0.0.1:" + line.substring("CONNECTOR_MANAGER_PORT=".length()) + "/connector-manager/";
  }

  /** The entries of this JVM's class path (surefire may hand it over in a jar's manifest). */
  private static List<String> testClassPath() throws Exception {
    List<String> entries = new ArrayList<String>();
    String classPath = System.getProperty("java.class.path");
    String[] parts = classPath.split(File.pathSeparator);
    // A single jar entry is treated as a manifest jar: its Class-Path entries are relative URLs,
    // resolved against the jar's own location.
    if (parts.length == 1 && parts[0].endsWith(".jar")) {
      try (JarFile jar = new JarFile(parts[0])) {
        String manifestPath = jar.getManifest().getMainAttributes().getValue("Class-Path");
        if (manifestPath != null) {
          URL base = new File(parts[0]).toURI().toURL();
          for (String entry : manifestPath.trim().split("\\s+")) {
            entries.add(new File(new URL(base, entry).toURI()).getPath());
          }
          // Without a Class-Path attribute the code falls through, and the jar itself becomes the
          // only entry.
          return entries;
        }
      }
    }
    for (String part : parts) {
      entries.add(part);
    }
    return entries;
  }

  private static void delete(File file) {
    // listFiles gives null for a plain file or a missing path, which ends the recursion. The
    // results of delete are not checked.
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }

  private static String acm(String servletAndQuery) throws IOException {
    // acmUrl ends with "/", so the argument is a servlet name with an optional query, e.g.
    // "getConnectorInstanceList".
    return new String(UiTestServer.read(new URL(acmUrl + servletAndQuery).openStream()), StandardCharsets.UTF_8);
  }

  @Test
  public void remoteConnector() throws Exception {
    Browser browser = AdminConsoleTest.adminLogin(server, "admin", "adminpw");
    String page = browser.get(server.url("/faces/protected/adminconnectors.jsp"));
    // The connector types listed on the admin page are the ones the host reports.
    assertTrue(page, page.contains("<option value=\"FileConnectorType\">FileConnectorType</option>"));

    // a new connector: kept in the data sources; the host's form for its type, no schedule yet
    page = browser.submit("frmSources", "add", "name", "shared", "type", "FileConnectorType");
    AdminConsoleTest.row(page, "frmSources:sources", "name", "shared");
    assertTrue(page, page.contains("name=\"start_0\""));
    assertTrue(page, page.contains("value=\"regexp:.*\""));
    assertTrue(page, page.contains("The connector \"shared\" must be configured before it is scheduled."));

    // its configuration saved to the host, which now holds the connector and gives its schedule form
    Map<String, String> form = new LinkedHashMap<String, String>();
    form.put("ConnectorName", "shared");
    form.put("ConnectorType", "FileConnectorType");
    form.put("start_0", docs.getPath());
    form.put("include_0", "regexp:.*");
    form.put("exclude_0", "regexp:.*\\.zip");
    // The field names follow the host's configuration form checked above, and the exclude pattern
    // leaves out .zip files.
    page = browser.submit("frmAdminConfig", "save", form);
    assertTrue(page, page.contains("The connector \"shared\" has been configured."));
    assertTrue(acm("getConnectorInstanceList"), acm("getConnectorInstanceList").contains("<ConnectorName>shared</ConnectorName>"));
    assertTrue(acm("getConnectorConfigToEdit?ConnectorName=shared").contains(docs.getPath()));
    assertTrue(page, page.contains("name=\"load\""));

    // the schedule (the retry delay is entered in seconds)
    form = new LinkedHashMap<String, String>();
    form.put("ConnectorName", "shared");
    form.put("ConnectorType", "FileConnectorType");
    form.put("load", "250");
    // The host's schedule form is expected to show the same 90 further down.
    form.put("RetryDelayMillis", "90");
    form.put("TimeIntervals", "1-23");
    page = browser.submit("frmAdminSchedule", "save", form);
    assertTrue(page, page.contains("The connector \"shared\" has been scheduled."));
    // Read back from the host itself, so the checks confirm what it stored rather than what the
    // admin page shows.
    String schedule = acm("getScheduleForm?ConnectorName=shared&Lang=en");
    assertTrue(schedule, schedule.contains("id=\"load\" type=\"text\" value=\"250\""));
    assertTrue(schedule, schedule.contains("id=\"RetryDelayMillis\" type=\"text\" value=\"90\""));
    assertTrue(schedule, schedule.contains("id=\"TimeIntervals\" type=\"text\" value=\"1-23\""));
  }

  @Test
  public void connectorServlets() throws Exception {
    // the form for a new connector of a type, then the connector added through it (named like the
    // data source "docs" of the web app's configuration)
    String page = new Browser().get(server.url("/addconnector?ConnectorType=FileConnectorType&Lang=en"));
    assertTrue(page, page.contains("name=\"start_0\""));
    assertTrue(page, page.contains("name=\"ConnectorType\" readonly=\"true\" value=\"FileConnectorType\""));
    // The body is form-encoded by hand: only the path goes through URLEncoder, and "regexp%3A.*"
    // is the encoded form of "regexp:.*".
    page = post("/addconnector", "Lang=en&ConnectorName=docs&ConnectorType=FileConnectorType&start_0="
        + URLEncoder.encode(docs.getPath(), "UTF-8") + "&include_0=regexp%3A.*&exclude_0=");
    assertTrue(page, page.contains("The connector \"docs\" has been saved."));
    assertTrue(acm("getConnectorInstanceList"), acm("getConnectorInstanceList").contains("<ConnectorName>docs</ConnectorName>"));

    // its form to edit, filled from the host, and the change saved
    page = new Browser().get(server.url("/updateconnector?ConnectorName=docs&Lang=en"));
    assertTrue(page, page.contains("value=\"" + docs.getPath() + "\""));
    // "%5C" is an encoded backslash, so the new include pattern is "regexp:.*\.txt", which the
    // check below looks for in the host's config.
    page = post("/updateconnector", "Lang=en&ConnectorName=docs&ConnectorType=FileConnectorType&start_0="
        + URLEncoder.encode(docs.getPath(), "UTF-8") + "&include_0=regexp%3A.*%5C.txt&exclude_0=");
    assertTrue(page, page.contains("The connector \"docs\" has been saved."));
    assertTrue(acm("getConnectorConfigToEdit?ConnectorName=docs").contains("regexp:.*\\.txt"));
  }

  private static String post(String path, String body) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(server.url(path)).openConnection();
    conn.setDoOutput(true);
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream out = conn.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    // Any status other than 200 fails the test before the body is read.
    assertEquals(200, conn.getResponseCode());
    return new String(UiTestServer.read(conn.getInputStream()), StandardCharsets.UTF_8);
  }
}
