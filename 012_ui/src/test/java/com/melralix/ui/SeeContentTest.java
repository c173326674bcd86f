/*
 * Checks that the media servlet enforces per-document security on stored previews. start seeds the
 * directory, the schema and the job queue tables. It then writes a component config with the
 * directory as primary source, see-content security switched on and the media root moved into a
 * temp folder. It stores one HTML preview carrying a single security token through MediaService
 * and only then starts the UI server with that config. The test fetches the preview as two
 * signed-in users: one receives the stored HTML unchanged, the other an HTTP 403.
 */
package com.melralix.ui;

import static com.melralix.ui.SecuritySources.DOMAIN_SID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.mediaservice.MediaService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * With EnableSeeContentSecurity on, the media servlet gives a stored preview to a
 * user whose security tokens (from the Active Directory login) match the document's, and 403 to
 * one whose tokens don't.
 */
public class SeeContentTest {
  /**
   * The document id the preview is stored under and later requested by; previewUrl URL-encodes it.
   */
  private static final String DOC = "file:///share/sales/forecast.odt";
  private static final String PREVIEW = "<html><body>Sales forecast</body></html>";

  private static InMemoryDirectoryServer directory;
  private static UiTestServer server;

  @BeforeClass
  public static void start() throws Exception {
    directory = SecuritySources.startDirectory();
    UiTestServer.loadSchema();
    UiTestServer.mariadb(UiTestServer.DB, new String(UiTestServer.read(
        SeeContentTest.class.getResourceAsStream("/sql/jobqueue.sql")), StandardCharsets.UTF_8));
    File dir = SecuritySources.tempDir();
    File media = new File(dir, "media");
    // Each (text, replacement) pair must appear in the shipped config, or configProperties fails
    // its assertion. Moving the media root puts the stored preview in this test's temp folder.
    String config = SecuritySources.configProperties(dir, SecuritySources.activeDirectorySource(directory, true),
        "<EnableSeeContentSecurity>false</EnableSeeContentSecurity>", "<EnableSeeContentSecurity>true</EnableSeeContentSecurity>",
        "<MediaRepositoryRoot>file:/tmp/melralix/media/</MediaRepositoryRoot>",
        "<MediaRepositoryRoot>" + media.toURI() + "</MediaRepositoryRoot>");

    // the preview of a document readable by the Sales group, as the processor stores it
    File preview = new File(dir, "forecast.html");
    Files.write(preview.toPath(), PREVIEW.getBytes(StandardCharsets.UTF_8));
    // MediaService reads the component config just written, so it stores the preview under the
    // same redirected media root that the server is configured with.
    new MediaService(new ComponentConfiguration(new File(dir, "component-config.xml").getPath())).storeFiles(DOC,
        "0123456789abcdef0123456789abcdef", new File[] {preview}, new String[0], new String[] {"forecast.html"},
        new String[0], new String[] {"windows:" + DOMAIN_SID + "-1105"}, false, true, false);

    server = new UiTestServer(config).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    directory.shutDown(true);
  }

  private static String previewUrl() throws IOException {
    return server.url("/mediaservlet/getpreview?nodownload&objectId=" + URLEncoder.encode(DOC, "UTF-8"));
  }

  @Test
  public void allowedUserGetsThePreviewOthersGet403() throws Exception {
    Browser alice = new Browser();
    SecuritySources.login(server, alice, "alice", "Alice-Pass1");
    assertEquals(PREVIEW, alice.get(previewUrl()));

    Browser bob = new Browser();
    SecuritySources.login(server, bob, "bob", "Bob-Pass1");
    // Confirms that bob's login succeeded and reached the search page, so a later 403 comes from
    // the document's tokens rather than a failed sign-in.
    assertTrue(bob.location(), bob.location().contains("/faces/protected/search.jsp"));
    try {
      // The test expects a refused request to surface as an IOException whose message begins with
      // the HTTP status.
      bob.get(previewUrl());
      fail("bob is not in Sales");
    } catch (IOException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().startsWith("HTTP 403 "));
    }
  }
}
