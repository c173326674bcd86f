package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melralix.stub.exa.ExaServer;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search screens on the exa engine (stand-in), for a database user: search, refine by
 * category and source with the breadcrumb, preview and thumbnail through the engine,
 * the exa field query builder.
 */
public class ExaSearchTest {
  private static ExaServer engine;
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    engine = ExaTestSupport.startEngine();
    UiTestServer.loadSchema();
    UiTestServer.sql("CALL addInternalUser('jdoe', 'secret', 0, -1, '', '2')");
    server = new UiTestServer(ExaTestSupport.config(ExaTestSupport.engineUrl(engine), "4.6", null)).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    engine.stop();
  }

  @Test
  public void searchShowsHits() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "q", "report");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">1</span>"));
  }

  @Test
  public void refineByCategoryAndSource() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "q", "the");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">2</span>"));

    // a hit's source category: only the hits of that source, and the breadcrumb shows it
    page = ExaTestSupport.click(browser, "hits:0:cats:0:items:1:cat");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">1</span>"));
    assertTrue(page, page.contains("Quarterly sales"));
    assertTrue(page, Pattern.compile("<a id=\"fs:bc:0:nodes:1:label\"[^>]*>files</a>").matcher(page).find());
    // the breadcrumb's group: back to all sources
    page = ExaTestSupport.click(browser, "bc:0:nodes:0:label");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">2</span>"));
    assertFalse(page, page.contains("fs:bc:0:nodes:1:label"));
    page = ExaTestSupport.click(browser, "hits:0:cats:0:items:1:cat");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">1</span>"));

    page = browser.submit("fs", "undo");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">2</span>"));
    assertFalse(page, page.contains("fs:bc:0:nodes"));

    // the sources: only the checked one is searched
    page = browser.submit("fs", "refineSources", "sources", "mail (1)");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">1</span>"));
    assertTrue(page, page.contains("Meeting notes"));
    assertFalse(page, page.contains("Quarterly sales"));
  }

  @Test
  public void previewAndThumbnailThroughTheEngine() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "q", "report");

    // the hit's preview link: the engine's preview page (4.6), with the query highlighted
    String preview = link(page, "fs:hits:0:preview");
    assertTrue(preview, preview.contains("/search-api/search?action=getDocumentPreview&documentid="));
    String html = new Browser().get(preview);
    assertTrue(html, html.contains("The <b class=\"hl\">report</b> lists"));

    // the preview shown in the page (the exa preview controller fetches it)
    page = ExaTestSupport.click(browser, "hits:0:show");
    assertTrue(page, page.contains("<h1>Quarterly sales report</h1>"));

    // the thumbnail, fetched from the engine and decoded by the thumbnail controller
    String thumbnail = link(page, "fs:hits:0:thumbnail");
    assertTrue(thumbnail, thumbnail.startsWith("/melralix/thumbnail?documentid="));
    HttpURLConnection conn = (HttpURLConnection) new URL(server.url(thumbnail.substring("/melralix".length())))
        .openConnection();
    conn.setRequestProperty("Cookie", "JSESSIONID=" + browser.cookie("JSESSIONID"));
    BufferedImage image = ImageIO.read(conn.getInputStream());
    assertEquals(120, image.getWidth());
    assertEquals(90, image.getHeight());

    // the 5.1 preview path: /preprocess/exapreview fetches the engine's fetch/preview page
    html = browser.get(server.url("/preprocess/exapreview?url=" + URLEncoder.encode("http://127.0.0.1:" + engine.port()
        + "/search-api/fetch/preview?source=files&uri=" + URLEncoder.encode("mx1://files/report", "UTF-8"), "UTF-8")
        + "&filename=report.pdf"));
    assertTrue(html, html.contains("<h1>Quarterly sales report</h1>"));
  }

  @Test
  public void fieldQueryBuilder() throws Exception {
    Browser browser = login();
    String page = browser.submit("fs", "search", "q", "the");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">2</span>"));
    page = browser.submit("fs", "attrChosen", "attr", "size", "q", "the");
    assertTrue(page, page.contains("<option value=\"GreaterEqual\">"));
    String gte = "GreaterEqual";
    page = ExaTestSupport.click(browser, "addAND", "attr", "size", "oper", gte, "fieldQuery", "1000", "fq", "", "q", "the");
    // the exa clause for a number
    assertTrue(page, page.contains("AND size&gt;=1000\" />"));
    page = browser.submit("fs", "fqSearch", "attr", "size", "oper", gte, "fieldQuery", "1000", "fq", "AND size>=1000",
        "q", "");
    assertTrue(page, page.contains("<span id=\"fs:nhits\">1</span>"));
    assertTrue(page, page.contains("Quarterly sales"));
  }

  private static String link(String page, String id) {
    Matcher m = Pattern.compile("<a id=\"" + Pattern.quote(id) + "\"[^>]* href=\"([^\"]*)\"").matcher(page);
    assertTrue(page, m.find());
    return m.group(1).replace("&amp;", "&");
  }

  private static Browser login() throws Exception {
    Browser browser = new Browser();
    ExaTestSupport.login(server, browser, "jdoe", "secret");
    browser.get(server.url("/faces/protected/exasearch.jsp"));
    return browser;
  }
}
