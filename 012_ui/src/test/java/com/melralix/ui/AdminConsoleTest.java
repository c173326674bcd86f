/*
 * Drives the admin pages end to end with a Browser against one UiTestServer started for the class,
 * checking each form submission both in the returned HTML and in the database rows or XML files it
 * changes. start seeds users and writes temporary copies of the component and data-source
 * configuration into dir. It points the server at connector-manager and search URLs on port 1,
 * where no connection succeeds; stop shuts the server and deletes those files. All test methods
 * share this database and server, and config, adminLogin and query are also called from other test
 * classes in this package.
 */
package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Admin console, on the protected/admin*.jsp pages: users, mapping users and
 * security groups; changing the password; session statistics; customization; system and
 * connector/data-source configuration written to the XML files.
 */
public class AdminConsoleTest {
  /**
   * Shared by every test method; created once in start and stopped in stop.
   */
  private static UiTestServer server;
  /**
   * Temporary directory with the server's component-config.xml and datasource-config.xml;
   * systemAndDataSourceConfiguration reads these files back after saving, and stop deletes them.
   */
  private static File dir;

  @BeforeClass
  public static void start() throws Exception {
    UiTestServer.loadSchema();
    // group 1 Administrators (permissions 7), group 2 Users (permission 1 only)
    UiTestServer.sql("CALL addInternalUser('admin', 'adminpw', 0, -1, '', '1')");
    // pwadmin is signed in only by changePassword, so changing its password leaves admin's
    // password intact for the other tests, whose run order JUnit does not fix.
    UiTestServer.sql("CALL addInternalUser('pwadmin', 'oldpw', 0, -1, '', '1')");
    // carol signs in only in sessionStatistics, giving that test a session of its own to find in
    // the session list.
    UiTestServer.sql("CALL addInternalUser('carol', 'carolpw', 0, -1, '', '1')");
    // jdoe has only group 2; usersMappingUsersAndGroups looks for it in the user list.
    UiTestServer.sql("CALL addInternalUser('jdoe', 'secret', 0, -1, '', '2')");
    dir = Files.createTempDirectory("mlx-admin").toFile();
    // no connector manager and no search engine here: closed ports
    server = new UiTestServer(config(dir, "http://127.0.0.1:1/connector-manager/", "http://127.0.0.1:1/solr/melralix"))
        .start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    // The files go first because File.delete removes a directory only when it is empty.
    for (File f : dir.listFiles()) {
      f.delete();
    }
    dir.delete();
  }

  /**
   * config.properties naming copies (in dir) of the shipped component config, pointed at the test
   * database, the given connector manager and search engine, with refinement categories, and of the shipped
   * data-source config.
   */
  static String config(File dir, String acmUrl, String solrUrl) throws Exception {
    // Each replace or replaceAll returns the text unchanged when its target is absent, so if the
    // shipped file's wording changes, the shipped value stays in place without any error here.
    // solrUrl is used as a regex replacement, so a $ or backslash in it would be read as a group
    // reference. The categories inserted before the closing UIConfig tag are the file_extension,
    // datasource and file_size values that customization selects.
    String component = resource("/component-config.xml")
        .replace("3306/melralix?", "3306/" + UiTestServer.DB + "?")
        .replace("http://127.0.0.1:8081/connector-manager/", acmUrl)
        .replaceAll("<PrimaryIndexURL>[^<]*<", "<PrimaryIndexURL>" + solrUrl + "<")
        .replace("</UIConfig>", "  <RefinementCategoryList>\n"
            + "      <Category name=\"file_extension\" type=\"string\"/>\n"
            + "      <Category name=\"datasource\" type=\"string\"/>\n"
            + "      <Category name=\"file_size\" type=\"numeric\"/>\n"
            + "    </RefinementCategoryList>\n  </UIConfig>\n");
    File componentFile = new File(dir, "component-config.xml");
    Files.write(componentFile.toPath(), component.getBytes(StandardCharsets.UTF_8));
    // The data-source file gets the source docs and the file group Text, which
    // systemAndDataSourceConfiguration edits and uses and connectorManagerUnreachable asks for by
    // name.
    File dsFile = new File(dir, "datasource-config.xml");
    // one data source, as if added earlier
    Files.write(dsFile.toPath(), resource("/datasource-config.xml").replace("<DataSourceList/>",
        "<DataSourceList><DataSource name=\"docs\" connectorType=\"FileConnectorType\"/></DataSourceList>")
        .replace("<FileGroupList/>", "<FileGroupList><FileGroup name=\"Text\"><Extension>txt</Extension></FileGroup></FileGroupList>")
        .getBytes(StandardCharsets.UTF_8));
    // The path is resolved against the working directory, so the tests must run from the module
    // directory that contains src/main/webapp.
    String shipped = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/config.properties").toPath()),
        StandardCharsets.UTF_8);
    // Only the two file entries change, to the paths of the copies in dir; every other shipped
    // property is kept.
    return shipped.replace("file.component-config=component-config.xml", "file.component-config=" + componentFile)
        .replace("file.datasource-config=datasource-config.xml", "file.datasource-config=" + dsFile);
  }

  static String resource(String name) throws Exception {
    // The leading slash in name makes getResourceAsStream look from the classpath root rather than
    // this class's package.
    return new String(UiTestServer.read(AdminConsoleTest.class.getResourceAsStream(name)), StandardCharsets.UTF_8);
  }

  /**
   * Fails the test, printing the page, unless the login form ends on the protected admin.jsp; the
   * returned browser keeps that session for later requests.
   */
  static Browser adminLogin(UiTestServer server, String login, String password) throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/adminlogin.jsp"));
    browser.submit("frmAdminLogin", "login", "loginName", login, "password", password);
    assertTrue(browser.page(), browser.location().contains("/faces/protected/admin.jsp"));
    return browser;
  }

  /** The row index of the table row whose output with the given id suffix shows text. */
  static String row(String page, String table, String column, String text) {
    // Finds an element whose id is table:N:column and whose text is exactly text up to the next
    // tag, e.g. id="frmUsers:users:3:login">bob< yields "3". table and text are quoted, but column
    // goes in as a regular expression. Only the first match counts.
    Matcher m = Pattern.compile("id=\"" + Pattern.quote(table) + ":(\\d+):" + column + "\">" + Pattern.quote(text) + "<")
        .matcher(page);
    assertTrue(text + " not in " + table + ": " + page, m.find());
    return m.group(1);
  }

  /**
   * Opens a new connection per call and joins the first column of every row with ";", e.g. group
   * ids 1 and 2 give "1;2"; no rows give "", which the tests use to confirm a deletion.
   */
  static String query(String sql, Object... args) throws Exception {
    try (Connection c = UiTestServer.db(); PreparedStatement st = c.prepareStatement(sql)) {
      for (int i = 0; i < args.length; i++) {
        // JDBC parameter indexes start at 1.
        st.setObject(i + 1, args[i]);
      }
      ResultSet rs = st.executeQuery();
      StringBuilder sb = new StringBuilder();
      while (rs.next()) {
        // A SQL NULL comes back from getString as null and is appended as the text "null".
        sb.append(sb.length() > 0 ? ";" : "").append(rs.getString(1));
      }
      return sb.toString();
    }
  }

  @Test
  public void usersMappingUsersAndGroups() throws Exception {
    Browser browser = adminLogin(server, "admin", "adminpw");
    String page = browser.get(server.url("/faces/protected/adminusers.jsp"));
    row(page, "frmUsers:users", "login", "jdoe");
    row(page, "frmGroups:groups", "name", "Administrators");

    // add a user in group Users
    browser.submit("frmUsers", "add");
    page = browser.submit("frmUser", "save", "username", "bob", "password", "bobpw", "repeatPassword", "bobpw",
        "groups", "2");
    // The password is matched as stored in pw, and user_type 0 is the value the CALL statements
    // above also pass.
    String bobId = query("SELECT user_id FROM users WHERE login = 'bob' AND pw = 'bobpw' AND user_type = 0");
    assertEquals("2", query("SELECT group_id FROM user_group WHERE user_id = ?", bobId));
    row(page, "frmUsers:users", "login", "bob");

    // a user that exists already
    browser.submit("frmUsers", "add");
    page = browser.submit("frmUser", "save", "username", "bob", "password", "x", "repeatPassword", "x");
    assertTrue(page, page.contains("A user named \"bob\" exists already"));

    // update: bob into both groups
    browser.submit("frmUsers", "users:" + row(page, "frmUsers:users", "login", "bob") + ":edit");
    // Repeating the "groups" name sends both group ids, one value per pair.
    page = browser.submit("frmUser", "save", "username", "bob", "password", "", "repeatPassword", "",
        "groups", "1", "groups", "2");
    assertEquals("1;2", query("SELECT group_id FROM user_group WHERE user_id = ? ORDER BY group_id", bobId));

    // a group with bob as member, then its delete refused while bob is in it
    browser.submit("frmGroups", "add");
    page = browser.submit("frmGroup", "save", "name", "Editors", "permissions", "Operation",
        "permissions", "Configuration", "members", bobId);
    // Operation with Configuration stores 3 and the later update with Operation alone stores 1, so
    // these two boxes stand for the bits 1 and 2.
    assertEquals("3", query("SELECT permissions FROM security_group WHERE name = 'Editors'"));
    String editorsId = query("SELECT group_id FROM security_group WHERE name = 'Editors'");
    assertEquals(bobId, query("SELECT user_id FROM user_group WHERE group_id = ?", editorsId));
    page = browser.get(server.url("/faces/protected/adminusers.jsp"));
    // The list is fetched again so that row reads the groups table as it stands after the save.
    page = browser.submit("frmGroups", "groups:" + row(page, "frmGroups:groups", "name", "Editors") + ":delete");
    assertTrue(page, page.contains("The security group is still used by bob."));
    assertEquals(editorsId, query("SELECT group_id FROM security_group WHERE name = 'Editors'"));
    // update: renamed, search only
    browser.submit("frmGroups", "groups:" + row(page, "frmGroups:groups", "name", "Editors") + ":edit");
    page = browser.submit("frmGroup", "save", "name", "Writers", "permissions", "Operation", "members", bobId);
    assertEquals("Writers 1", query("SELECT CONCAT(name, ' ', permissions) FROM security_group WHERE group_id = ?", editorsId));

    // a mapping user
    browser.submit("frmMappingUsers", "add");
    // The mapping-user form adds an auth field, stored together with user_type 1 as checked below.
    page = browser.submit("frmUser", "save", "username", "matrix", "password", "mpw", "repeatPassword", "mpw",
        "auth", "MatrixOne");
    assertEquals("1 MatrixOne", query("SELECT CONCAT(user_type, ' ', auth) FROM users WHERE login = 'matrix'"));
    row(page, "frmMappingUsers:mappingUsers", "login", "matrix");

    // delete bob, then the group he was in
    page = browser.submit("frmUsers", "users:" + row(page, "frmUsers:users", "login", "bob") + ":delete");
    assertEquals("", query("SELECT user_id FROM users WHERE login = 'bob'"));
    assertFalse(page, page.contains(">bob<"));
    page = browser.submit("frmGroups", "groups:" + row(page, "frmGroups:groups", "name", "Writers") + ":delete");
    assertEquals("", query("SELECT group_id FROM security_group WHERE group_id = ?", editorsId));
  }

  @Test
  public void changePassword() throws Exception {
    Browser browser = adminLogin(server, "pwadmin", "oldpw");
    browser.get(server.url("/faces/protected/adminpassword.jsp"));
    // a wrong old password
    String page = browser.submit("frmPassword", "save", "oldPassword", "wrong", "newPassword", "newpw",
        "repeatPassword", "newpw");
    assertTrue(page, page.contains("The Old password is not correct."));
    // The stored password must be unchanged after a refused attempt.
    assertEquals("oldpw", query("SELECT pw FROM users WHERE login = 'pwadmin'"));
    // a repeat that differs
    page = browser.submit("frmPassword", "save", "oldPassword", "oldpw", "newPassword", "newpw",
        "repeatPassword", "other");
    assertTrue(page, page.contains("The New password and the Repeat new password must be identical."));

    page = browser.submit("frmPassword", "save", "oldPassword", "oldpw", "newPassword", "newpw",
        "repeatPassword", "newpw");
    assertTrue(page, page.contains("<span id=\"frmPassword:done\">The password has been changed.</span>"));
    assertEquals("newpw", query("SELECT pw FROM users WHERE login = 'pwadmin'"));
    // The final check: adminLogin fails unless the new password reaches admin.jsp.
    adminLogin(server, "pwadmin", "newpw");
  }

  @Test
  public void sessionStatistics() throws Exception {
    // another administrator's session (sign-in and the pages after it are recorded for any session)
    Browser user = adminLogin(server, "carol", "carolpw");
    // Keeps the part of the session cookie before the first dot, the form in which the query below
    // expects sess_id.
    String sessionId = user.cookie("JSESSIONID").split("\\.")[0];

    Browser browser = adminLogin(server, "admin", "adminpw");
    String page = browser.get(server.url("/faces/protected/adminsessions.jsp"));
    String row = row(page, "frmSessions:sessions", "login", "carol");
    page = browser.submit("frmSessions", "sessions:" + row + ":pages");
    // (?s) lets .* cross line breaks, \\d takes a one-digit row index, and [^<]* allows anything
    // after adminlogin.jsp in the URI; the uri cell must be followed directly by a login cell
    // showing carol.
    assertTrue(page, page.matches("(?s).*<span id=\"pages:\\d:uri\">/melralix/faces/adminlogin.jsp[^<]*</span>"
        + "</td>\\s*<td><span id=\"pages:\\d:login\">carol</span>.*"));
    assertEquals("carol", query("SELECT DISTINCT login FROM sess_page WHERE sess_id = ? AND login <> ''", sessionId));
  }

  @Test
  public void customization() throws Exception {
    // The related-document query is saved into this row's params, so a REL mashup row must exist
    // before the frmVpc save at the end of the test.
    UiTestServer.sql("INSERT INTO mashup (mashup_id, name, servers, mashup_type, parser, params) VALUES "
        + "(1, 'related', '', 'REL', 'com.melralix.ui.service.MashupRelService', '')");
    Browser browser = adminLogin(server, "admin", "adminpw");
    String page = browser.get(server.url("/faces/protected/admincustom.jsp"));

    // colours, icon and the result actions
    page = browser.submit("frmCustom", "save", "bg-input", "255,0,0", "refine-input", "0,128,0",
        "mainview-input", "255,255,255", "icon", "logo.png", "actions", "Preview", "actions", "Download");
    assertFalse(page, page.contains("relateddoc-query"));
    assertEquals("#FF0000", query("SELECT option_list FROM opt WHERE option_code = 'color_bg'"));
    assertEquals("#008000", query("SELECT option_list FROM opt WHERE option_code = 'color_refine'"));
    assertEquals("logo.png", query("SELECT option_list FROM opt WHERE option_code = 'icon_main'"));
    assertEquals("11", query("SELECT option_list FROM opt WHERE option_code = 'actions-result'"));

    // refinement views: drop-down lists and charts from the configured categories
    String dropdown = row(page, "frmRefine:views", "name", "Drop-down lists");
    String chart = row(page, "frmRefine:views", "name", "Charts");
    // A view's categories are sent as repeated views:N:cats pairs; the two drop-down values are
    // stored comma-joined in the order sent.
    page = browser.submit("frmRefine", "save", "views:" + dropdown + ":cats", "datasource",
        "views:" + dropdown + ":cats", "file_extension", "views:" + chart + ":cats", "file_size", "chart3D", "true");
    assertEquals("datasource,file_extension", query("SELECT option_list FROM opt WHERE option_code = 'dropdown_refine'"));
    assertEquals("file_size", query("SELECT option_list FROM opt WHERE option_code = 'chart_refineData'"));
    assertEquals("true", query("SELECT option_list FROM opt WHERE option_code = 'chart_refine3D'"));
    // read back in a new session
    page = adminLogin(server, "admin", "adminpw").get(server.url("/faces/protected/admincustom.jsp"));
    assertTrue(page, page.contains("<span id=\"frmRefine:chartData\">file_size</span>"));

    // the related-document query (the REL mashup's parameters)
    page = browser.submit("frmVpc", "save", "relDocQuery", "related:{id}");
    assertEquals("related:{id}", query("SELECT params FROM mashup WHERE mashup_type = 'REL'"));
  }

  @Test
  public void systemAndDataSourceConfiguration() throws Exception {
    Browser browser = adminLogin(server, "admin", "adminpw");
    String page = browser.get(server.url("/faces/protected/adminsystem.jsp"));
    // The search URL shown comes from the component file that config wrote.
    assertTrue(page, page.contains("value=\"http://127.0.0.1:1/solr/"));
    page = browser.submit("frmSystem", "save", "dbServer", "mysql://127.0.0.1:3306/" + UiTestServer.DB + "?useSSL=false",
        "dbUser", "root", "dbPassword", "", "mediaRoot", "file:/tmp/melralix/media/",
        "mediaService", "http://127.0.0.1:8080/melralix/mediaservlet/", "acmURL", "http://127.0.0.1:1/connector-manager/",
        "searchURL", "http://127.0.0.1:8984/solr/");
    // The save writes the new search URL into the component file in dir as its PrimaryIndexURL.
    String component = new String(Files.readAllBytes(new File(dir, "component-config.xml").toPath()), StandardCharsets.UTF_8);
    assertTrue(component, component.contains("<PrimaryIndexURL>http://127.0.0.1:8984/solr/</PrimaryIndexURL>"));

    // a file group with two extensions, then a source connector with a file type of that group
    page = browser.get(server.url("/faces/protected/adminconnectors.jsp"));
    browser.submit("frmFileGroups", "add");
    // Each addExt adds newExt to the group still being edited; the group shows in the list only
    // after save.
    browser.submit("frmFileGroup", "addExt", "name", "Office", "newExt", "doc");
    browser.submit("frmFileGroup", "addExt", "name", "Office", "newExt", "xls");
    page = browser.submit("frmFileGroup", "save", "name", "Office");
    row(page, "frmFileGroups:groups", "name", "Office");
    // edited: the list and the file (below) show the new extensions
    browser.submit("frmFileGroups", "groups:" + row(page, "frmFileGroups:groups", "name", "Office") + ":edit");
    browser.submit("frmFileGroup", "addExt", "name", "Office", "newExt", "ppt");
    page = browser.submit("frmFileGroup", "save", "name", "Office");
    // The edit keeps doc and xls and appends ppt after them.
    row(page, "frmFileGroups:groups", "exts", "[doc, xls, ppt]");
    // the connector manager is not reachable here: no connector types, the connector's forms not shown
    assertTrue(page, page.contains("Connection refused"));
    page = browser.submit("frmSources", "sources:" + row(page, "frmSources:sources", "name", "docs") + ":edit");
    assertTrue(page, page.contains("<span class=\"errors\">Connection refused"));
    browser.submit("frmFileTypes", "add");
    // (a group added in this session is not offered until the next sign-in: the view fills its
    // group list once)
    page = browser.submit("frmFileType", "save", "name", "word", "group", "Text", "pipeline", "image",
        "indexContent", "true", "sendToProcessor", "true");
    row(page, "frmFileTypes:types", "name", "word");
    String ds = new String(Files.readAllBytes(new File(dir, "datasource-config.xml").toPath()), StandardCharsets.UTF_8);
    // Only doc and xls, in that order with whitespace between, are required.
    assertTrue(ds, ds.matches("(?s).*<FileGroup name=\"Office\">\\s*<Extension>doc</Extension>\\s*<Extension>xls</Extension>.*"));
    // The FileType attributes must appear in exactly this order, with name="docs" closing the
    // DataSource start tag.
    assertTrue(ds, ds.matches("(?s).*<DataSource [^>]*name=\"docs\">\\s*<FileTypeList>\\s*<FileType filegroup=\"Text\" "
        + "indexContent=\"true\" name=\"word\" pipeline=\"image\" sendToProcessor=\"true\".*"));
  }

  @Test
  public void connectorManagerUnreachable() throws Exception {
    // Both requests come from fresh browsers with no sign-in; with the connector manager
    // unreachable, each page says that the named connector's configuration could not be read.
    String page = new Browser().get(server.url("/addconnector?ConnectorType=FileConnectorType&Lang=en"));
    assertTrue(page, page.contains("The configuration of the connector \"FileConnectorType\" could not be read."));
    page = new Browser().get(server.url("/updateconnector?ConnectorName=docs&Lang=en"));
    assertTrue(page, page.contains("The configuration of the connector \"docs\" could not be read."));
  }
}
