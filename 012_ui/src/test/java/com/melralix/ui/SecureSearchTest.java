/*
 * Checks that search results in the UI are filtered by the signed-in user's security tokens. start
 * builds the shared fixture once, in order: the LDAP directory, the schema, an embedded Solr core
 * loaded with four documents, and then the UI server. That server uses the directory as its
 * primary Active Directory source and has the shipped Solr URL swapped for the embedded one. The
 * single test signs in as two directory users, searches the same word, and compares which titles
 * appear.
 */
package com.melralix.ui;

import static com.melralix.ui.SecuritySources.DOMAIN_SID;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The security tokens of an Active Directory login go with each search on Solr
 * (the ispublic/security filter), so a user sees the public documents and those their tokens allow.
 */
public class SecureSearchTest {
  private static InMemoryDirectoryServer directory;
  private static SolrTestServer solr;
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    directory = SecuritySources.startDirectory();
    UiTestServer.loadSchema();
    solr = new SolrTestServer();
    // One public document and three restricted ones, each with a different security value. All
    // four contents contain "company", so only the security filtering decides what each search
    // returns.
    solr.update("<add>"
        + doc("handbook", "Handbook", "true", null)
        + doc("forecast", "Sales forecast", "false", "windows:" + DOMAIN_SID + "-1105")
        + doc("notes", "Bob notes", "false", "bob")
        + doc("minutes", "Board minutes", "false", "windows:" + DOMAIN_SID + "-1200")
        + "</add>");
    // The trailing pair replaces the shipped Solr URL with the embedded server's. configProperties
    // asserts that the URL text is present, so a changed shipped config fails here.
    server = new UiTestServer(SecuritySources.configProperties(SecuritySources.tempDir(),
        SecuritySources.activeDirectorySource(directory, true),
        "http://127.0.0.1:8983/solr/melralix", solr.url())).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    // server and solr may still be null if start failed partway, so they are stopped only when
    // set.
    if (server != null) {
      server.stop();
    }
    if (solr != null) {
      solr.stop();
    }
    directory.shutDown(true);
  }

  private static String doc(String id, String title, String isPublic, String security) {
    // A null security value leaves out the field entirely, as for the public handbook.
    return "<doc><field name=\"id\">" + id + "</field><field name=\"title\">" + title + "</field>"
        + "<field name=\"content\">" + title + " for the company.</field>"
        + "<field name=\"ispublic\">" + isPublic + "</field>"
        + (security == null ? "" : "<field name=\"security\">" + security + "</field>") + "</doc>";
  }

  private static String search(String login, String password) throws Exception {
    // A fresh Browser per call means no session cookie carries over from the previous user.
    Browser browser = new Browser();
    SecuritySources.login(server, browser, login, password);
    return browser.submit("fs", "search", "query", "company");
  }

  @Test
  public void usersSeeOnlyTheDocumentsTheirTokensAllow() throws Exception {
    // alice should see the public handbook and the forecast whose token she holds, but not bob's
    // notes or the minutes.
    String page = search("alice", "Alice-Pass1");
    assertTrue(page, page.contains("Handbook"));
    assertTrue(page, page.contains("Sales forecast"));
    assertFalse(page, page.contains("Bob notes"));
    assertFalse(page, page.contains("Board minutes"));

    page = search("bob", "Bob-Pass1");
    assertTrue(page, page.contains("Handbook"));
    assertTrue(page, page.contains("Bob notes"));
    assertFalse(page, page.contains("Sales forecast"));
    assertFalse(page, page.contains("Board minutes"));
  }
}
