/*
 * Starts the Solr launcher in a separate JVM with a new temporary home, waits for it to print its
 * port, and then serves the core's URL and update-and-commit posts. The constructor returns only
 * after the port line is read. stop ends the child process, waits for it, and only then deletes
 * the home folder.
 */
package com.melralix.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The project's Solr (module solr: Solr 5.5.5 with the core "melralix") started as a child process
 * at a free port, with a fresh solr home, as the search screens' engine.
 */
public class SolrTestServer {
  private final Process process;
  private final File home;
  private final String url;

  public SolrTestServer() throws Exception {
    home = Files.createTempDirectory("mlx-solr").toFile();
    URL classPathFile = SolrTestServer.class.getResource("/solr-classpath.txt");
    String path = classPathFile.getPath();
    // Inside a jar the resource path looks like "file:/x/app.jar!/solr-classpath.txt", and the
    // text before "!/" gives the jar itself. Otherwise the folder holding the file is used.
    String launcher = classPathFile.toString().startsWith("jar:")
        ? new File(new URL(path.substring(0, path.indexOf("!/"))).toURI()).getPath()
        : new File(classPathFile.toURI()).getParent();
    // The trimmed contents of the resource are added after the launcher entry, joined with the
    // platform's path separator.
    String classPath = launcher + File.pathSeparator
        + new String(UiTestServer.read(classPathFile.openStream()), StandardCharsets.UTF_8).trim();
    // stderr is merged into stdout, so one reader sees the whole log and the port line.
    process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath,
        "com.melralix.solr.SolrLauncher", "0", home.getPath(), "--watch-stdin").redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    String line;
    while ((line = out.readLine()) != null && !line.startsWith("SOLR_PORT=")) {
      // start-up log
    }
    // A null line means the child's output ended before it printed a port.
    if (line == null) {
      throw new IllegalStateException("Solr did not start");
    }
    url = "http://127.0.0.1:" + line.substring("SOLR_PORT=".length()) + "/solr/melralix";
    // The rest of the output keeps being read so that the child never blocks on a full pipe. As a
    // daemon thread, it does not keep the test JVM alive.
    Thread drain = new Thread(() -> {
      try {
        while (out.readLine() != null) {
          // Solr's log
        }
      } catch (IOException ex) {
        // the process has ended
      }
    });
    drain.setDaemon(true);
    drain.start();
  }

  /** The core's URL, http://127.0.0.1:port/solr/melralix. */
  public String url() {
    return url;
  }

  /** Posts an update message (e.g. {@code <add><doc>...</doc></add>}) and commits. */
  public void update(String xml) throws IOException {
    // commit=true makes the posted documents searchable as soon as this call returns.
    HttpURLConnection conn = (HttpURLConnection) new URL(url + "/update?commit=true").openConnection();
    conn.setDoOutput(true);
    conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
    try (OutputStream out = conn.getOutputStream()) {
      out.write(xml.getBytes(StandardCharsets.UTF_8));
    }
    if (conn.getResponseCode() != 200) {
      throw new IOException("Solr update failed: " + conn.getResponseCode());
    }
    conn.getInputStream().close();
  }

  public void stop() throws Exception {
    // The child's standard input is closed first. Then the process is destroyed and waited for, so
    // its files are released before the home folder is deleted.
    process.getOutputStream().close();
    process.destroy();
    process.waitFor();
    delete(home);
  }

  /**
   * Children are deleted before their parent because a folder must be empty before it can be
   * deleted; listFiles gives null for a plain file, which ends the recursion.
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
}
