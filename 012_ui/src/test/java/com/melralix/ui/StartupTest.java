/*
 * Starts the web app once for the class on a freshly loaded database with the default
 * configuration. The single test then checks what startup left in the servlet context: no error,
 * the parsed configuration, the coordinator attributes and enum values read from seed tables. It
 * ends by fetching the login page over HTTP. The static server is created in start and stopped in
 * stop, so the test needs start to have run first.
 */
package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melralix.ui.dat.Config;
import com.melralix.ui.dat.UserCoordinator;
import com.melralix.ui.domain.HitsPerPage;
import com.melralix.ui.domain.PreferenceType;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.domain.SupportedQueryLanguage;

import java.util.TreeSet;

import javax.servlet.ServletContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The listener loads the configuration, registers the coordinators and fills the enums. */
public class StartupTest {
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    // The schema is reloaded before the server starts, so startup reads only the shipped seed
    // rows.
    UiTestServer.loadSchema();
    // Null selects the shipped config.properties, with the component config rewritten to the test
    // database; that rewrite is why the database URL asserted below ends in UiTestServer.DB.
    server = new UiTestServer(null).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void startsWithConfigCoordinatorsAndEnums() throws Exception {
    ServletContext ctx = server.servletContext();
    // Startup is expected to leave no "error" attribute when it succeeds.
    assertNull(ctx.getAttribute("error"));
    Config config = (Config) ctx.getAttribute("appConfig");
    assertTrue(config.isSolr());
    assertEquals("jdbc:mysql://127.0.0.1:3306/" + UiTestServer.DB + "?useSSL=false", config.getDatabaseServer());
    assertEquals("1.0", config.getBuildRevision());
    assertTrue(ctx.getAttribute("userCoordinator") instanceof UserCoordinator);
    // The attribute name doubles as the assertion message, so a failure names the missing
    // coordinator.
    for (String name : new String[] {"trkrSess", "userSecurityCoordinator", "preferenceCoordinator", "optCoordinator",
        "savedSearchCoordinator", "sourceCoord", "catRefineCoord"}) {
      assertNotNull(name, ctx.getAttribute(name));
    }
    // the anonymousLogin option is registered as it is stored
    assertEquals("false", ctx.getAttribute("anonymousLogin"));

    // enums from the lang, sort and opt tables
    assertEquals("[10, 20, 50, 100]", new TreeSet<Object>(HitsPerPage.getEnumManager().get_instancesByValue().keySet()).toString());
    // Sort types are looked up by index: 0 is expected to be relevance and 2 size.
    assertEquals("relevance", SortType.getEnumManager().getInstance(0).getDescription());
    assertEquals("size", SortType.getEnumManager().getInstance(2).getDescription());
    assertEquals("French", SupportedQueryLanguage.getEnumManager().getInstanceByCode("fr").getDescription());
    assertEquals("10", PreferenceType.getEnumManager().getInstanceByCode("numSavedSearches").getDescription());
    assertEquals("http://127.0.0.1:8983/solr/melralix", PreferenceType.getEnumManager().getInstanceByCode("searchUrl").getDescription());

    // Reaching the page over HTTP proves the JSP compiles; the login field id must be present and
    // the startError marker absent.
    String page = new Browser().get(server.url("/faces/login.jsp"));
    assertTrue(page, page.contains("frmLogin:loginName"));
    assertTrue(page, !page.contains("startError"));
  }
}
