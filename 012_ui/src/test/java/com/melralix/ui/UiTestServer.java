/*
 * Runs the web app on embedded Jetty for tests. Each instance makes a temp directory holding an
 * overlay WEB-INF/config.properties and, by default, a component config rewritten to name the test
 * database. The app is served from the overlay stacked over src/main/webapp. Static helpers drive
 * the mariadb command-line client and JDBC against the same database. Calls go in order:
 * loadSchema, the constructor, start, then servletContext or url, and finally stop. server and
 * context are set only in start, so servletContext and url need it to have run first.
 */
package com.melralix.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.ServletContext;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web app (src/main/webapp and the module's classes) on an embedded Jetty 9.4 at a free
 * port, against the MariaDB database mlx_ui (or -Dui.test.db) loaded with the shipped schema. The shipped
 * WEB-INF/config.properties is overlaid by one that names a copy of the shipped component config
 * pointing at mlx_ui.
 */
public class UiTestServer {
  /**
   * The database name comes from the ui.test.db system property, defaulting to mlx_ui; the client
   * calls, the JDBC URL and the component-config rewrite all use it.
   */
  public static final String DB = System.getProperty("ui.test.db", "mlx_ui");

  /**
   * A temp directory owned by this instance; stop deletes it with everything inside.
   */
  private final File base;
  private Server server;
  private WebAppContext context;

  /** Drops and creates mlx_ui and loads the shipped schema with its seed rows. */
  public static void loadSchema() throws Exception {
    // Runs against the mysql database because the target database is dropped here; both statements
    // go to the client as one script.
    mariadb("mysql", "DROP DATABASE IF EXISTS " + DB + "; CREATE DATABASE " + DB);
    mariadb(DB, new String(read(UiTestServer.class.getResourceAsStream("/sql/ui.sql")), StandardCharsets.UTF_8));
  }

  public static Connection db() throws SQLException {
    // Uses the same host, port, database and useSSL=false URL shape that StartupTest expects from
    // the configuration.
    return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?useSSL=false", "root", "");
  }

  public static void sql(String statement) throws SQLException {
    // Each call opens its own connection, closed by try-with-resources.
    try (Connection c = db()) {
      c.createStatement().execute(statement);
    }
  }

  /**
   * @param configProperties the WEB-INF/config.properties to start with; null for the shipped one
   *          with the component config pointed at mlx_ui
   */
  public UiTestServer(String configProperties) throws IOException {
    base = Files.createTempDirectory("mlx-ui").toFile();
    File webInf = new File(base, "overlay/WEB-INF");
    webInf.mkdirs();
    if (configProperties == null) {
      // Only the text "3306/melralix?" is replaced, so the JDBC URL in the component config now
      // names DB.
      String component = new String(read(UiTestServer.class.getResourceAsStream("/component-config.xml")),
          StandardCharsets.UTF_8).replace("3306/melralix?", "3306/" + DB + "?");
      File componentFile = new File(base, "component-config.xml");
      Files.write(componentFile.toPath(), component.getBytes(StandardCharsets.UTF_8));
      // The path is relative, so the working directory must be the module directory.
      String shipped = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/config.properties").toPath()),
          StandardCharsets.UTF_8);
      // If the shipped line does not match this text exactly, nothing is replaced and the relative
      // reference stays.
      configProperties = shipped.replace("file.component-config=component-config.xml",
          "file.component-config=" + componentFile.getAbsolutePath());
    }
    // The file lands in the overlay, which is listed first in the resource collection and so takes
    // precedence over the shipped WEB-INF/config.properties.
    Files.write(new File(webInf, "config.properties").toPath(), configProperties.getBytes(StandardCharsets.UTF_8));
  }

  public UiTestServer start() throws Exception {
    System.setProperty("catalina.base", base.getAbsolutePath());
    // The container's EL (Jasper's, as in Jetty): the EL API on the compile class path would
    // otherwise default to another implementation.
    System.setProperty("javax.el.ExpressionFactory", "org.apache.el.ExpressionFactoryImpl");
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the system pick a free port; url reads the bound port back from the connector.
    connector.setPort(0);
    server.addConnector(connector);

    context = new WebAppContext();
    context.setContextPath("/melralix");
    context.setBaseResource(new ResourceCollection(Resource.newResource(new File(base, "overlay")),
        Resource.newResource(new File("src/main/webapp"))));
    // Classes are resolved through the test class path first, so the module's compiled classes
    // serve the web app.
    context.setParentLoaderPriority(true);
    // Only jar names matching javax.faces-*.jar or jstl-*.jar are scanned for container resources.
    context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
        ".*/(javax\\.faces|jstl)-[^/]*\\.jar$");
    // The Jasper initializer, the instance manager and the initializer starter together let Jetty
    // compile and run the JSPs.
    context.setAttribute("org.eclipse.jetty.containerInitializers",
        java.util.Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
    context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
    context.addBean(new ServletContainerInitializersStarter(context), true);
    server.setHandler(context);
    server.start();
    return this;
  }

  public void stop() throws Exception {
    // The null check lets stop run even if start never assigned the server; the temp directory is
    // deleted in either case.
    if (server != null) {
      server.stop();
    }
    delete(base);
  }

  /**
   * Deletes depth-first because File.delete cannot remove a non-empty directory; failed deletes
   * are ignored.
   */
  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }

  public ServletContext servletContext() {
    return context.getServletContext();
  }

  public String url(String path) {
    // Only one connector is added in start, so index 0 is that connector.
    return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/melralix" + path;
  }

  static void mariadb(String database, String sql) throws Exception {
    // Standard error is merged into the output so that a failure message appears in the assertion.
    Process p = new ProcessBuilder("mariadb", "-h", "127.0.0.1", "-u", "root", "-D", database)
        .redirectErrorStream(true).start();
    p.getOutputStream().write(sql.getBytes(StandardCharsets.UTF_8));
    // Closing standard input ends the script, letting the client run it and exit.
    p.getOutputStream().close();
    // Output is read before waitFor, so a full pipe cannot stall the client.
    String output = new String(read(p.getInputStream()), StandardCharsets.UTF_8);
    assertEquals(output, 0, p.waitFor());
  }

  static byte[] read(InputStream in) throws IOException {
    try (InputStream input = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      // The loop ends at end of stream, where read returns -1.
      while ((n = input.read(buf)) > 0) {
        out.write(buf, 0, n);
      }
      return out.toByteArray();
    }
  }
}
