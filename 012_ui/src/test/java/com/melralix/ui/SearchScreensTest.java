package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.net.ServerSocket;
import java.nio.file.Files;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search screens on the project's Solr: a user signs in and works on search.jsp and the pages
 * it opens, against a few documents indexed in the core "melralix".
 */
public class SearchScreensTest {
  private static SolrTestServer solr;
  private static UiTestServer server;
  private static GreenMail mail;
  private static final String NOTES = "/srv/files/rn2025.txt";

  @BeforeClass
  public static void start() throws Exception {
    UiTestServer.loadSchema();
    UiTestServer.sql("CALL addInternalUser('jdoe', 'secret', 0, -1, '', '2')");
    // the media store of 007 (MediaService) in the same database
    UiTestServer.mariadb(UiTestServer.DB, new String(UiTestServer.read(UiTestServer.class.getResourceAsStream("/sql/jobqueue.sql")),
        StandardCharsets.UTF_8));
    solr = new SolrTestServer();
    solr.update("<add>"
        + doc("doc1", "Annual report 2025", "The annual report shows steady growth of the pump business.", "pdf", 1200,
            daysAgo(0), "alice")
        + doc("doc2", "Pump design review", "Design review of the new pump housing.", "doc", 3400,
            daysAgo(40), "bob")
        // the id of a file: its path
        + doc(NOTES, "Release notes", "Release notes of the new valve controller firmware.", "txt", 560,
            "2025-03-02T08:00:00Z", "alice")
        + memos()
        // a motor made of a bolt (the PLM relationship "uses" in the field bom), for the profile's mashups
        + "<doc><field name=\"id\">innovator://plm/PUMP1</field><field name=\"title\">Motor assembly</field>"
        + "<field name=\"content\">The assembly of the motor.</field><field name=\"file_extension\">xml</field>"
        + "<field name=\"lastmodifieddate\">2025-06-01T08:00:00Z</field><field name=\"ispublic\">true</field>"
        + "<field name=\"project\">housing</field><field name=\"bom\">uses|Bolt|innovator://plm/BOLT1</field>"
        + "<field name=\"bom\">uses|Release notes|" + NOTES + "</field></doc>"
        + "<doc><field name=\"id\">innovator://plm/BOLT1</field><field name=\"title\">Bolt</field>"
        + "<field name=\"content\">A steel bolt.</field><field name=\"file_extension\">xml</field>"
        + "<field name=\"lastmodifieddate\">2025-06-02T08:00:00Z</field><field name=\"ispublic\">true</field></doc>"
        + "</add>");
    // the profile's mashups: related documents by the hit's project, composed of / where used by its bom
    UiTestServer.sql("INSERT INTO mashup (mashup_id, name, servers, mashup_type, parser, params) VALUES "
        + "(1, 'Related', 'all', 'REL', 'com.melralix.ui.service.MashupRelService', 'field:project'), "
        + "(2, 'Composed of', '', 'COMPOSEDOF', 'com.melralix.ui.service.MashupComposedOfService', 'field:bom'), "
        + "(3, 'Where used', '', 'WHEREUSED', 'com.melralix.ui.service.MashupWhereUsedService', 'field:bom')");
    // the mail server of UIConfig.SuggestEmailServer (127.0.0.1); the mailers take the port from the
    // system properties
    int smtpPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      smtpPort = socket.getLocalPort();
    }
    System.setProperty("mail.smtp.port", String.valueOf(smtpPort));
    mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    mail.start();
    server = new UiTestServer(configFor(solr.url())).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    if (server != null) {
      server.stop();
    }
    if (solr != null) {
      solr.stop();
    }
    if (mail != null) {
      mail.stop();
    }
  }

  static String daysAgo(int days) {
    return java.time.LocalDate.now().minusDays(days) + "T12:00:00Z";
  }

  /** Eleven memos, for the paging: memo 11 is the newest. */
  static String memos() {
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i <= 11; i++) {
      sb.append(doc("memo" + i, "Memo " + i, "A memo number " + i, "txt", 100 + i,
          String.format("2024-01-%02dT08:00:00Z", i), "carol"));
    }
    return sb.toString();
  }

  static String doc(String id, String title, String content, String ext, int size, String date, String author) {
    return "<doc><field name=\"id\">" + id + "</field><field name=\"title\">" + title + "</field>"
        + "<field name=\"content\">" + content + "</field><field name=\"file_extension\">" + ext + "</field>"
        + "<field name=\"file_size\">" + size + "</field><field name=\"lastmodifieddate\">" + date + "</field>"
        + "<field name=\"author\">" + author + "</field><field name=\"ispublic\">true</field></doc>";
  }

  /** config.properties naming a copy of the shipped component config on the test database and Solr. */
  static String configFor(String solrUrl) throws Exception {
    String component = new String(UiTestServer.read(UiTestServer.class.getResourceAsStream("/component-config.xml")),
        StandardCharsets.UTF_8).replace("3306/melralix?", "3306/" + UiTestServer.DB + "?")
        .replace("http://127.0.0.1:8983/solr/melralix", solrUrl)
        .replace("file:/tmp/melralix/media/", Files.createTempDirectory("mlx-media").toUri().toString());
    File componentFile = File.createTempFile("component-config", ".xml");
    componentFile.deleteOnExit();
    Files.write(componentFile.toPath(), component.getBytes(StandardCharsets.UTF_8));
    String shipped = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/config.properties").toPath()),
        StandardCharsets.UTF_8);
    return shipped.replace("file.component-config=component-config.xml",
        "file.component-config=" + componentFile.getAbsolutePath());
  }

  static Browser login() throws Exception {
    Browser browser = new Browser();
    browser.get(server.url("/faces/login.jsp"));
    browser.submit("frmLogin", "login", "loginName", "jdoe", "password", "secret");
    return browser;
  }

  static String hitsCount(String page) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<span id=\"fs:nhits\">([^<]*)</span>").matcher(page);
    return m.find() ? m.group(1) : null;
  }

  /** The client id of the first element whose id ends with suffix and whose text contains label. */
  static String linkId(String page, String suffix, String label) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a id=\"(fs:[^\"]*" + java.util.regex.Pattern.quote(suffix)
        + ")\"[^>]*>" + java.util.regex.Pattern.quote(label) + "</a>").matcher(page);
    if (!m.find()) {
      throw new AssertionError("no link " + label + " in " + page);
    }
    return m.group(1);
  }

  /** Clicks a command link (the Faces script sends the link's client id as its own value). */
  static String click(Browser browser, String clientId) throws Exception {
    String id = clientId.substring("fs:".length());
    return browser.submit("fs", id, id, clientId);
  }

  /** Search and show the hits: paging, sort, the five view types and the three layouts. */
  @Test
  public void searchShowsHits() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "query", "pump");
    assertEquals("2", hitsCount(page));
    assertTrue(page, page.contains("design revie..."));
    assertFalse(page, page.contains("Release notes"));

    // paging: 11 memos, 10 a page
    page = browser.submit("fs", "search", "query", "memo");
    assertEquals("11", hitsCount(page));
    assertTrue(page, page.contains("id=\"fs:hits:9:title\""));
    page = click(browser, "fs:next");
    assertTrue(page, page.contains("<span id=\"fs:page\"> 2 </span>"));
    assertTrue(page, page.contains("id=\"fs:hits:0:title\""));
    assertFalse(page, page.contains("id=\"fs:hits:1:title\""));
    page = click(browser, "fs:prev");
    assertTrue(page, page.contains("id=\"fs:hits:9:title\""));

    // sort by date, newest first: memo 11 is the newest
    page = browser.submit("fs", "doSort", "sort", "date (Descending)");
    assertTrue(page, page.contains("<span id=\"fs:hits:0:title\"><span class=\"text-highlight\">Memo</span> 11</span>"));

    // view types
    page = browser.submit("fs", "viewTextOnly");
    assertTrue(page, page.contains("<span id=\"fs:viewType\">textonly</span>"));
    assertTrue(page, page.contains("<a class=\"title\" href=\"" + server.url("/preprocess/download?url=memo11") + "\""));
    assertTrue(page, page.contains("id=\"fs:hits:0:text\""));
    assertFalse(page, page.contains("id=\"fs:hits:0:thumbnail\""));
    // the summary keeps the text around the match (the seeded default preference)
    assertTrue(page, page.contains("<div class=\"hit_summary\">A <span class=\"text-highlight\">memo</span> number 11</div>"));
    page = browser.submit("fs", "viewThumbnailText");
    assertTrue(page, page.contains("id=\"fs:hits:0:text\""));
    assertTrue(page, page.contains("<img id=\"fs:hits:0:thumbnail\" src=\"/melralix/mediaservlet/getthumbnail?objectId="));
    page = browser.submit("fs", "viewThumbnailDetail");
    assertTrue(page, page.contains("id=\"fs:hits:0:detail\""));
    page = browser.submit("fs", "viewGallery");
    assertTrue(page, page.contains("id=\"fs:hits:0:galleryTitle\""));
    page = browser.submit("fs", "viewColumns");
    assertTrue(page, page.contains("<span id=\"fs:viewType\">tabular</span>"));

    // layouts: the refine column left, right, off
    page = browser.submit("fs", "layoutLeft");
    assertTrue(page, page.contains("<td class=\"refine-column\"><div id=\"fs:main\""));
    page = browser.submit("fs", "layoutOff");
    assertTrue(page, page.contains("<td class=\"main-column\"><div id=\"fs:main\""));
    page = browser.submit("fs", "layoutRight");
    assertTrue(page, page.contains("<td class=\"main-column\"><div id=\"fs:main\""));
    assertTrue(page, page.contains("<td class=\"refine-column\"><div id=\"fs:refine\""));
    // the stylesheet the page links gives those classes their places
    assertTrue(browser.get(server.url("/vfRes/0.1.0/css/main.css")).contains(".main-column + td:not([class])"));
  }

  /** Refine by the category tree and the breadcrumb, a drop-down list, the date slider, a chart, the date shortcuts. */
  @Test
  public void refineHits() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "query", "pump");
    assertEquals("2", hitsCount(page));

    // tree: Type / pdf
    page = click(browser, linkId(page, ":select", "pdf"));
    assertEquals("1", hitsCount(page));
    assertTrue(page, page.contains("Annual report"));
    // breadcrumb back to all
    page = browser.submit("fs", "undo");
    assertEquals("2", hitsCount(page));

    // drop-down list of authors
    page = browser.submit("fs", "dropdowns:0:selectDropdown", "dropdowns:0:dropdown", "bob (1)");
    assertEquals("1", hitsCount(page));
    assertTrue(page, page.contains("design revie"));
    page = browser.submit("fs", "undo");

    // date slider over all documents (2024 to this year): the memos' year 2024
    page = browser.submit("fs", "search", "query", "");
    assertEquals("16", hitsCount(page));
    page = browser.submit("fs", "sliders:0:refineSlider", "sliders:0:slider-input1", "2024", "sliders:0:slider-input2", "2024");
    assertEquals("11", hitsCount(page));
    assertTrue(page, page.contains("Memo</span>") || page.contains(">Memo "));
    page = browser.submit("fs", "sliders:0:clearSlider");
    assertEquals("16", hitsCount(page));
    page = browser.submit("fs", "search", "query", "pump");
    assertEquals("2", hitsCount(page));

    // chart of types: the data the renderer writes for the chart, one row per type
    assertTrue(page, page.contains("data.addRows(2);\ndata.setValue(0, 0, 'doc');\ndata.setValue(0, 1, 1);\n"
        + "data.setValue(1, 0, 'pdf');\ndata.setValue(1, 1, 1);"));
    // the slice of row 1 (pdf) selected
    page = browser.submit("fs", "charts:0:refineChart", "charts:0:chart-select", "1");
    assertEquals("1", hitsCount(page));
    assertTrue(page, page.contains("Annual report"));
    page = browser.submit("fs", "undo");

    // date shortcuts: the annual report is dated today, the review last month
    page = browser.submit("fs", "today");
    assertEquals("1", hitsCount(page));
    page = browser.submit("fs", "lastWeek");
    assertEquals("1", hitsCount(page));
    page = browser.submit("fs", "last30Days");
    assertEquals("1", hitsCount(page));
    page = browser.submit("fs", "lastQuarter");
    assertEquals("2", hitsCount(page));
    page = browser.submit("fs", "anyDate");
    assertEquals("2", hitsCount(page));
  }

  /** Search within the results, and the field query builder. */
  @Test
  public void searchWithinResultsAndFieldQuery() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "query", "pump");
    assertEquals("2", hitsCount(page));
    // alone "new" finds the release notes too
    page = browser.submit("fs", "search", "query", "new", "within", "true");
    assertEquals("1", hitsCount(page));
    assertTrue(page, page.contains("design revie"));

    page = browser.submit("fs", "newSearch");
    page = browser.submit("fs", "initAttributes");
    page = browser.submit("fs", "selectAttribute", "attribute", "author");
    assertTrue(page, page.contains("<option value=\"WordMatchAll\""));
    page = browser.submit("fs", "and", "attribute", "author", "operator", "WordMatchAll", "fieldQuery", "bob");
    assertTrue(page, page.contains("value=\"pump AND author:bob\""));
    page = browser.submit("fs", "fieldSearch", "builtQuery", "author:bob");
    assertEquals("1", hitsCount(page));
    assertTrue(page, page.contains("design revie"));
  }

  /** OR and NOT keep their meaning next to the security filter, in a query and within results. */
  @Test
  public void orAndNotQueriesWithTheSecurityFilter() throws Exception {
    Browser browser = login();
    assertEquals("3", hitsCount(browser.submit("fs", "search", "query", "pump OR valve")));
    assertEquals("1", hitsCount(browser.submit("fs", "search", "query", "pump NOT housing")));
    browser.submit("fs", "search", "query", "pump");
    assertEquals("1", hitsCount(browser.submit("fs", "search", "query", "NOT housing", "within", "true")));
  }

  /** The phrases of phrases.txt are suggested, and a query that found hits is learnt. */
  @Test
  public void suggestsAndLearnsPhrases() throws Exception {
    Browser browser = login();
    String page = browser.get(server.url("/faces/protected/suggest.jsp?searchString=Ann"));
    assertTrue(page, page.contains(">annual report<"));
    assertFalse(page, page.contains(">bill of materials<"));
    browser.get(server.url("/faces/protected/search.jsp"));
    browser.submit("fs", "search", "query", "firmware");
    page = browser.get(server.url("/faces/protected/suggest.jsp?searchString=firm"));
    assertTrue(page, page.contains(">firmware<"));
  }

  /** Saved searches: save, list, open as a tab, delete. */
  @Test
  public void savedSearches() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "query", "pump");
    page = browser.submit("fs", "saveSearch", "saveName", "pumps");
    assertTrue(page, page.contains("<span id=\"fs:saved:0:name\">pumps</span>"));
    assertTrue(page, page.contains("<span id=\"fs:saved:0:q\">pump</span>"));
    // the same name again is refused
    page = browser.submit("fs", "saveSearch", "saveName", "pumps");
    assertTrue(page, page.contains("Please choose a different name."));

    // opened as a tab
    page = browser.submit("fs", "applyTabs", "saved:0:tabbed", "true");
    assertTrue(page, page.contains(">pumps</a>"));
    // a new search elsewhere, then the saved one again
    page = browser.submit("fs", "search", "query", "memo");
    assertEquals("11", hitsCount(page));
    page = browser.submit("fs", "open", "savedSearch", "pumps");
    assertEquals("2", hitsCount(page));

    page = browser.submit("fs", "saved:0:delete");
    assertFalse(page, page.contains("fs:saved:0:name"));
    try (java.sql.Connection c = UiTestServer.db();
        java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM saved_search WHERE name = 'pumps'")) {
      rs.next();
      assertEquals(0, rs.getInt(1));
    }
  }

  /** The user's preferences are stored and read back. */
  @Test
  public void storesPreferences() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "initPreferences");
    page = browser.submit("fs", "storePreferences", "hitsPerPage", "20", "prefView", "gallery", "prefSort", "size (Descending)",
        "language", "en", "categories", "Type", "fields", "author");
    try (java.sql.Connection c = UiTestServer.db();
        java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT p.per_page, p.vw_type, p.st_type, p.cats_viewed, "
            + "p.displayed_fields, p.ui_lang FROM preference p JOIN users u ON u.user_id = p.user_id WHERE u.login = 'jdoe'")) {
      assertTrue(rs.next());
      assertEquals(20, rs.getInt(1));
      assertEquals("gallery", rs.getString(2));
      assertEquals(2, rs.getInt(3));
      assertEquals("Type", rs.getString(4));
      assertEquals("author", rs.getString(5));
      assertEquals("en", rs.getString(6));
    }
    // read back at the next sign-in
    browser = login();
    page = browser.get(server.url("/faces/protected/search.jsp"));
    assertTrue(page, page.contains("<span id=\"fs:viewType\">gallery</span>"));
    assertTrue(page, page.contains("<option value=\"20\" selected=\"selected\">"));
    browser.submit("fs", "storePreferences", "hitsPerPage", "10", "prefView", "tabular", "prefSort", "relevance",
        "categories", "Source", "categories", "Date", "categories", "Type", "categories", "Author", "fields", "author");
  }

  /** The admin console's customization (opt rows) on the search page: colours, icon, result actions. */
  @Test
  public void showsCustomization() throws Exception {
    UiTestServer.sql("UPDATE opt SET option_list = '1100' WHERE option_code = 'actions-result'");
    UiTestServer.sql("UPDATE opt SET option_list = '#008000' WHERE option_code = 'color_refine'");
    try {
      String page = login().submit("fs", "search", "query", "pump");
      assertTrue(page, page.contains("<body class=\"yui-skin-sam\" style=\"background-color:#FFFFFF\">"));
      assertTrue(page, page.contains("<img id=\"fs:icon\" src=\"/melralix/images/melralix.png\""));
      assertTrue(page, page.contains("<div id=\"fs:refine\" style=\"background-color:#008000\">"));
      assertTrue(page, page.contains("id=\"fs:hits:0:profile\"") && page.contains("id=\"fs:hits:0:mail\""));
      assertFalse(page, page.contains("id=\"fs:hits:0:download\"") || page.contains("id=\"fs:hits:0:previewLink\""));
    } finally {
      UiTestServer.sql("UPDATE opt SET option_list = '1111' WHERE option_code = 'actions-result'");
      UiTestServer.sql("UPDATE opt SET option_list = '#FFFFFF' WHERE option_code = 'color_refine'");
    }
  }

  /** The hits export to CSV. */
  @Test
  public void exportsHitsToCsv() throws Exception {
    Browser browser = login();
    browser.submit("fs", "search", "query", "pump");
    String csv = browser.get(server.url("/export?filename=hits.csv"));
    assertTrue(csv, csv.contains("Pump design review"));
    assertTrue(csv, csv.contains("Annual report 2025"));
    assertFalse(csv, csv.contains("Release notes"));
  }

  /** The debug dump shows the engine request and its answer. */
  @Test
  public void dumpsEngineXml() throws Exception {
    Browser browser = login();
    browser.submit("fs", "search", "query", "valve");
    String page = browser.get(server.url("/faces/protected/dump.jsp"));
    assertTrue(page, page.contains("/select/?q=valve"));
    assertTrue(page, page.contains("numFound=&quot;1&quot;") || page.contains("numFound=\"1\""));
  }

  /** An empty query lists every (public) document. */
  @Test
  public void emptyQuery() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "query", "");
    // the query of nothing but the security filter: every public document
    assertEquals("16", hitsCount(page));
    page = browser.submit("fs", "search", "query", "pump");
    assertEquals("2", hitsCount(page));
    // a query Solr refuses (400) shows the bundle's message
    page = browser.submit("fs", "search", "query", "pump AND");
    assertTrue(page, page.contains("The request is not valid; please check the query."));
  }

  /** E-mail a link to a hit, and send feedback, through SMTP. */
  @Test
  public void mailsLinkAndFeedback() throws Exception {
    Browser browser = login();
    browser.submit("fs", "search", "query", "housing");
    String page = browser.submit("fs", "hits:0:mail");
    assertTrue(page, page.contains("<span id=\"fm:title\">Pump design review</span>"));
    assertTrue(page, page.contains("value=\"jdoe\""));
    page = browser.submit("fm", "send", "fromName", "jdoe", "from", "jdoe@melralix.example", "to", "ann@melralix.example",
        "message", "Have a look.");
    assertTrue(page, page.contains("<p id=\"error\" style=\"color:red\"></p>"));
    assertTrue(mail.waitForIncomingEmail(5000, 1));
    MimeMessage link = mail.getReceivedMessages()[0];
    assertEquals("ann@melralix.example", link.getAllRecipients()[0].toString());
    String body = GreenMailUtil.getBody(link);
    assertTrue(body, body.contains("/faces/protected/search.jsp?query=id:doc2"));
    assertTrue(body, body.contains("Have a look."));
    // the link searches for its document after signing in, or at once when signed in
    Browser reader = new Browser();
    reader.get(server.url("/faces/protected/search.jsp?query=id:doc2"));
    reader.get(server.url("/faces/login.jsp"));
    page = reader.submit("frmLogin", "login", "loginName", "jdoe", "password", "secret");
    assertEquals("1", hitsCount(page));
    assertTrue(page, page.contains("design revie"));
    page = reader.get(server.url("/faces/protected/search.jsp?query=id:" + java.net.URLEncoder.encode(NOTES, "UTF-8")));
    assertEquals("1", hitsCount(page));
    assertTrue(page, page.contains("Release notes"));

    browser.get(server.url("/faces/protected/search.jsp"));
    page = browser.submit("fs", "feedback");
    page = browser.submit("ff", "send", "fromName", "jdoe", "from", "jdoe@melralix.example", "company", "Melralix",
        "phone", "123", "type", "Idea", "message", "More charts, please.");
    assertTrue(mail.waitForIncomingEmail(5000, 2));
    MimeMessage feedback = mail.getReceivedMessages()[1];
    assertEquals("feedback@melralix.example", feedback.getAllRecipients()[0].toString());
    assertTrue(GreenMailUtil.getBody(feedback), GreenMailUtil.getBody(feedback).contains("More charts, please."));
  }

  /** Thumbnails and previews from the media store, the preview router, Solr's extract preview, the download. */
  @Test
  public void thumbnailsPreviewsAndDownload() throws Exception {
    File dir = Files.createTempDirectory("mlx-files").toFile();
    File thumb = new File(dir, "thumb.png");
    Files.write(thumb.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
    File preview = new File(dir, "preview.html");
    Files.write(preview.toPath(), "<p>the review, rendered</p>".getBytes(StandardCharsets.UTF_8));
    com.melralix.ui.dat.Config config = (com.melralix.ui.dat.Config) server.servletContext().getAttribute("appConfig");
    new com.melralix.common.mediaservice.MediaService(config.getComponentConfig()).storeFiles("doc2", "hash2",
        new File[] {thumb, preview}, new String[] {"thumb.png"}, new String[] {"preview.html"}, new String[0], new String[0],
        true, true, false);

    Browser browser = login();
    java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
        server.url("/mediaservlet/getthumbnail?objectId=doc2")).openConnection();
    conn.setRequestProperty("Cookie", "JSESSIONID=" + browser.cookie("JSESSIONID"));
    assertEquals(200, conn.getResponseCode());
    assertTrue(java.util.Arrays.equals(Files.readAllBytes(thumb.toPath()), UiTestServer.read(conn.getInputStream())));
    assertEquals("<p>the review, rendered</p>", browser.get(server.url("/mediaservlet/getpreview?objectId=doc2")));
    assertEquals("html", browser.get(server.url("/mediaservlet/getpreviewextension?objectId=doc2")).trim());

    // the preview link of a hit goes through the router to the media store's preview
    browser.get(server.url("/faces/protected/search.jsp"));
    String page = browser.submit("fs", "search", "query", "housing");
    java.util.regex.Matcher link = java.util.regex.Pattern.compile("id=\"fs:hits:0:previewLink\"[^>]*href=\"([^\"]*)\"").matcher(page);
    assertTrue(page, link.find());
    assertEquals("<p>the review, rendered</p>", browser.get(link.group(1).replace("&amp;", "&")));

    // a file with no media record: the router goes to Solr Cell's text of the file, the page's body
    File text = new File(dir, "notes.txt");
    Files.write(text.toPath(), "valve controller firmware notes".getBytes(StandardCharsets.UTF_8));
    String extract = browser.get(server.url("/preprocess/preview?searchUrl=" + java.net.URLEncoder.encode(solr.url(), "UTF-8")
        + "&url=" + java.net.URLEncoder.encode(server.url("/mediaservlet/getpreview?objectId=") + text.getAbsolutePath(), "UTF-8")));
    assertEquals("<p>valve controller firmware notes</p>", extract.trim());

    // the download of a hit's file
    assertEquals("valve controller firmware notes", browser.get(server.url("/preprocess/download?url=" + text.getAbsolutePath())));
  }

  /** The profile of a hit with related documents and the composed-of and where-used mashups. */
  @Test
  public void profileWithMashups() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "query", "assembly");
    assertEquals("1", hitsCount(page));
    page = browser.submit("fs", "hits:0:profile");
    assertTrue(page, page.contains("<span id=\"fp:title\">MOTOR <SPAN CLASS=\"TEXT-HIGHLIGHT\">ASSEMBLY</SPAN></span>"));
    // related: the documents of its project "housing"
    assertTrue(page, page.contains("<span id=\"fp:related:0:title\">Pump design review</span>"));
    // composed of: the bolt
    assertTrue(page, page.contains("<span id=\"fp:composedOfRelationship\">uses</span>"));
    String bolt = linkId(page.replace("fp:", "fs:"), ":item", "Bolt").replace("fs:", "fp:");
    page = browser.submit("fp", bolt.substring(3), bolt.substring(3), bolt);
    assertTrue(page, page.contains("<span id=\"fp:refs:0:title\">Bolt</span>"));
    // an item whose id is a file path
    String notes = linkId(page.replace("fp:", "fs:"), ":item", "Release notes").replace("fs:", "fp:");
    page = browser.submit("fp", notes.substring(3), notes.substring(3), notes);
    assertTrue(page, page.contains("<span id=\"fp:refs:0:title\">Release notes</span>"));

    // the bolt's profile: where used by the pump
    browser.get(server.url("/faces/protected/search.jsp"));
    page = browser.submit("fs", "search", "query", "steel");
    page = browser.submit("fs", "hits:0:profile");
    assertTrue(page, page.contains("<span id=\"fp:whereUsedRelationship\">uses</span>"));
    assertTrue(page, page.contains(">Motor assembly</a>"));
  }
}
