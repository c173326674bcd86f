package com.melralix.ui;

import com.melralix.stub.exa.ExaServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The web UI on the "exa" engine: the engine stand-in (stubs/exa) on a free port, searching the
 * documents of src/test/resources/exa-docs, and the component config pointed at it.
 */
public class ExaTestSupport {

  public static ExaServer startEngine() throws IOException {
    return ExaServer.start(0, new File("src/test/resources/exa-docs"));
  }

  /**
   * A WEB-INF/config.properties naming a copy of the shipped component config with Engine exalead,
   * the given version and engine URL, the test database and, if not null, the given security sources.
   */
  public static String config(String engineUrl, String version, String securitySources) throws IOException {
    String component = new String(UiTestServer.read(UiTestServer.class.getResourceAsStream("/component-config.xml")),
        StandardCharsets.UTF_8).replace("3306/melralix?", "3306/" + UiTestServer.DB + "?")
        .replaceFirst("<Engine>[^<]*</Engine>", "<Engine>exalead</Engine>")
        .replaceFirst("<Version>[^<]*</Version>", "<Version>" + version + "</Version>")
        .replaceFirst("<PrimaryIndexURL>[^<]*</PrimaryIndexURL>", "<PrimaryIndexURL>" + engineUrl + "</PrimaryIndexURL>");
    if (securitySources != null) {
      component = component.replaceFirst("(?s)<SecuritySourceList>.*</SecuritySourceList>",
          "<SecuritySourceList>" + securitySources + "</SecuritySourceList>");
    }
    File componentFile = File.createTempFile("exa-component", ".xml");
    componentFile.deleteOnExit();
    Files.write(componentFile.toPath(), component.getBytes(StandardCharsets.UTF_8));
    String shipped = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/config.properties").toPath()),
        StandardCharsets.UTF_8);
    return shipped.replace("file.component-config=component-config.xml",
        "file.component-config=" + componentFile.getAbsolutePath());
  }

  /**
   * Signs in on login.jsp; the page that follows (the shared search page) is not looked at, the
   * exa screens are on exasearch.jsp.
   */
  public static void login(UiTestServer server, Browser browser, String login, String password) throws IOException {
    browser.get(server.url("/faces/login.jsp"));
    try {
      browser.submit("frmLogin", "login", "loginName", login, "password", password);
    } catch (IOException ex) {
      if (!browser.location().contains("/faces/protected/search.jsp")) {
        throw ex;
      }
    }
  }

  /** Clicks a command link of the form fs (the link's own id as a field, as its script sends it). */
  public static String click(Browser browser, String link, String... fieldValues) throws IOException {
    String[] fields = Arrays.copyOf(fieldValues, fieldValues.length + 2);
    fields[fieldValues.length] = link;
    fields[fieldValues.length + 1] = "fs:" + link;
    return browser.submit("fs", link, fields);
  }

  public static String engineUrl(ExaServer engine) {
    return "http://127.0.0.1:" + engine.port() + "/search-api/xmlv10";
  }
}
