package com.melralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.melralix.ui.service.http.HttpTokenSecurityService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerTool;
import com.unboundid.ldap.sdk.ResultCode;

/**
 * For the security-source tests: the Active Directory stand-in (UnboundID's in-memory directory
 * seeded with 010's ad-domain.ldif, started like the README's command), a component config with
 * other security sources, and the session's security service.
 */
public class SecuritySources {
  public static final String BASE = "DC=corp,DC=example,DC=com";
  public static final String DOMAIN_SID = "S-1-5-21-1004336348-1177238915-682003330";

  /** A folder for the test's config and media files, removed when the test's JVM ends. */
  public static File tempDir() throws IOException {
    final File dir = Files.createTempDirectory("mlx-security").toFile();
    Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(dir)));
    return dir;
  }

  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }

  public static InMemoryDirectoryServer startDirectory() throws Exception {
    InMemoryDirectoryServerTool tool = new InMemoryDirectoryServerTool(new ByteArrayOutputStream(),
        new ByteArrayOutputStream());
    ResultCode rc = tool.runTool("--baseDN", BASE, "--ldifFile",
        new File("../010_security/src/test/resources/ad-domain.ldif").getPath(),
        "--authenticationRequiredOperationType", "search");
    assertEquals(ResultCode.SUCCESS, rc);
    return tool.getDirectoryServer();
  }

  /** The "Active Directory" source at the directory, signed in as its service account. */
  public static String activeDirectorySource(InMemoryDirectoryServer directory, boolean primary) {
    return "<SecuritySource name=\"corp\" type=\"Active Directory\" primary=\"" + primary + "\">"
        + "<Connection host=\"127.0.0.1\" port=\"" + directory.getListenPort() + "\" base=\"" + BASE + "\""
        + " user=\"CN=svc-search,CN=Users," + BASE + "\" password=\"Svc-Pass1\"/></SecuritySource>";
  }

  /**
   * Writes a copy of the shipped component config into dir, pointed at the test database, with the
   * given security sources in place of the built-in one and the given (text, replacement) pairs, and
   * returns the config.properties that names it.
   */
  public static String configProperties(File dir, String securitySources, String... replacements) throws IOException {
    String component = new String(UiTestServer.read(UiTestServer.class.getResourceAsStream("/component-config.xml")),
        StandardCharsets.UTF_8).replace("3306/melralix?", "3306/" + UiTestServer.DB + "?");
    String[] pairs = new String[replacements.length + 2];
    pairs[0] = "<SecuritySource name=\"Database\" type=\"built-in\" primary=\"true\"/>";
    pairs[1] = securitySources;
    System.arraycopy(replacements, 0, pairs, 2, replacements.length);
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      assertTrue(pairs[i], component.contains(pairs[i]));
      component = component.replace(pairs[i], pairs[i + 1]);
    }
    File componentFile = new File(dir, "component-config.xml");
    Files.write(componentFile.toPath(), component.getBytes(StandardCharsets.UTF_8));
    String shipped = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/config.properties").toPath()),
        StandardCharsets.UTF_8);
    return shipped.replace("file.component-config=component-config.xml",
        "file.component-config=" + componentFile.getAbsolutePath());
  }

  /** The security service ("securSer") of the browser's session. */
  public static HttpTokenSecurityService securityService(UiTestServer server, Browser browser) {
    ServletContextHandler handler = (ServletContextHandler) ((ContextHandler.Context) server.servletContext())
        .getContextHandler();
    SessionHandler sessions = handler.getSessionHandler();
    HttpSession session = sessions.getSession(sessions.getSessionIdManager().getId(browser.cookie("JSESSIONID")));
    return (HttpTokenSecurityService) session.getAttribute("securSer");
  }

  /** Logs in on login.jsp and returns the page that follows. */
  public static String login(UiTestServer server, Browser browser, String login, String password) throws IOException {
    browser.get(server.url("/faces/login.jsp"));
    return browser.submit("frmLogin", "login", "loginName", login, "password", password);
  }
}
