/*
 * Starts an embedded Solr holding one document, then a UI server whose configuration, written by
 * AdminConsoleTest.config, points at that Solr. An admin then opens the customization page, which
 * must offer title and url as displayable fields, and saves both as a comma-joined option.
 */
package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Admin console on Solr: the fields shown for a document (VPC), offered from the
 * stored fields of the project's Solr core and kept in the option vpc-displayed-fields.
 */
public class AdminDisplayedFieldsTest {
  private static SolrTestServer solr;
  private static UiTestServer server;
  private static File dir;

  @BeforeClass
  public static void start() throws Exception {
    // Solr starts first because its URL goes into the configuration written below.
    solr = new SolrTestServer();
    solr.update("<add><doc><field name=\"id\">1</field><field name=\"title\">Report</field>"
        + "<field name=\"url\">file:/docs/report.txt</field><field name=\"content\">quarterly report</field>"
        + "<field name=\"file_extension\">txt</field></doc></add>");
    UiTestServer.loadSchema();
    UiTestServer.sql("CALL addInternalUser('admin', 'adminpw', 0, -1, '', '1')");
    dir = Files.createTempDirectory("mlx-admin").toFile();
    server = new UiTestServer(AdminConsoleTest.config(dir, "http://127.0.0.1:1/connector-manager/", solr.url())).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    // Each resource is checked for null because JUnit runs this method even when start fails
    // before creating it.
    if (server != null) {
      server.stop();
    }
    if (solr != null) {
      solr.stop();
    }
    if (dir != null) {
      for (File f : dir.listFiles()) {
        f.delete();
      }
      dir.delete();
    }
  }

  @Test
  public void displayedFields() throws Exception {
    Browser browser = AdminConsoleTest.adminLogin(server, "admin", "adminpw");
    String page = browser.get(server.url("/faces/protected/admincustom.jsp"));
    assertTrue(page, page.contains("value=\"title\""));
    assertTrue(page, page.contains("value=\"url\""));
    // The values are stored comma-joined in the order sent.
    browser.submit("frmVpc", "save", "fields", "title", "fields", "url");
    assertEquals("title,url", AdminConsoleTest.query("SELECT option_list FROM opt WHERE option_code = 'vpc-displayed-fields'"));
  }
}
