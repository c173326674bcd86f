/*
 * A stand-in for a connector manager's file-system connector (connector type "FileConnectorType"), which no
 * registry serves: it traverses the folders of its start paths and reports the files, matched by its include
 * and exclude patterns, that were added, changed or removed since its last complete traversal.
 */
package com.google.enterprise.connector.filesystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class FileConnector {

  public static final String TYPE = "FileConnectorType";

  private static final String[][] FORM_FIELDS = {
      {"start", "Start paths"}, {"include", "Include patterns"}, {"exclude", "Exclude patterns"}};

  /** A file to add or to delete. */
  public static class Change {
    public final String action;
    public final File file;
    final String stamp;

    Change(String action, File file, String stamp) {
      this.action = action;
      this.file = file;
      this.stamp = stamp;
    }
  }

  private final Map<String, String> config;
  /** path -> "lastModified:length" of the files handed on so far. */
  private final Map<String, String> traversed = new HashMap<String, String>();

  public FileConnector(Map<String, String> config) {
    this.config = new TreeMap<String, String>(config);
  }

  public Map<String, String> getConfig() {
    return config;
  }

  /**
   * The configuration form: one text field per parameter (start_0, include_0, exclude_0), filled from
   * the given configuration (empty for a new connector).
   */
  public static String getConfigForm(Map<String, String> config) {
    StringBuilder sb = new StringBuilder();
    for (String[] field : FORM_FIELDS) {
      String name = field[0] + "_0";
      String value = config.containsKey(name) ? config.get(name) : "";
      sb.append("<tr><td>").append(field[1]).append("</td><td><input id=\"").append(name)
          .append("\" name=\"").append(name).append("\" type=\"text\" size=\"60\" value=\"")
          .append(escape(value)).append("\"/></td></tr>");
    }
    return sb.toString();
  }

  /** Files added or changed ("add") and removed ("delete") since the last applied changes. */
  public synchronized List<Change> getChanges() {
    List<Pattern> includes = patterns("include_");
    List<Pattern> excludes = patterns("exclude_");
    Map<String, String> seen = new TreeMap<String, String>();
    for (String start : values("start_")) {
      collect(new File(start), includes, excludes, seen);
    }
    List<Change> changes = new ArrayList<Change>();
    for (Map.Entry<String, String> entry : seen.entrySet()) {
      if (!entry.getValue().equals(traversed.get(entry.getKey()))) {
        changes.add(new Change("add", new File(entry.getKey()), entry.getValue()));
      }
    }
    for (String path : new TreeMap<String, String>(traversed).keySet()) {
      if (!seen.containsKey(path)) {
        changes.add(new Change("delete", new File(path), null));
      }
    }
    return changes;
  }

  /** Records changes the plug-in has taken, so they are not reported again. */
  public synchronized void applyChanges(List<Change> changes) {
    for (Change change : changes) {
      if (change.stamp == null) {
        traversed.remove(change.file.getPath());
      } else {
        traversed.put(change.file.getPath(), change.stamp);
      }
    }
  }

  private void collect(File file, List<Pattern> includes, List<Pattern> excludes, Map<String, String> seen) {
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      if (children != null) {
        for (File child : children) {
          collect(child, includes, excludes, seen);
        }
      }
    } else if (file.isFile() && matches(includes, file.getPath()) && !matches(excludes, file.getPath())) {
      seen.put(file.getAbsolutePath(), file.lastModified() + ":" + file.length());
    }
  }

  private static boolean matches(List<Pattern> patterns, String path) {
    for (Pattern pattern : patterns) {
      if (pattern.matcher(path).find()) {
        return true;
      }
    }
    return false;
  }

  /** "regexp:" patterns are regular expressions, "contains:" a substring, anything else a path prefix. */
  private List<Pattern> patterns(String prefix) {
    List<Pattern> patterns = new ArrayList<Pattern>();
    for (String value : values(prefix)) {
      if (value.startsWith("regexp:")) {
        patterns.add(Pattern.compile(value.substring("regexp:".length())));
      } else if (value.startsWith("contains:")) {
        patterns.add(Pattern.compile(Pattern.quote(value.substring("contains:".length()))));
      } else {
        patterns.add(Pattern.compile("^" + Pattern.quote(value)));
      }
    }
    return patterns;
  }

  /** The non-empty lines of all parameters named prefix + index. */
  private List<String> values(String prefix) {
    List<String> values = new ArrayList<String>();
    for (Map.Entry<String, String> entry : config.entrySet()) {
      if (entry.getKey().startsWith(prefix)) {
        for (String line : entry.getValue().split("[\r\n]+")) {
          if (!line.trim().isEmpty()) {
            values.add(line.trim());
          }
        }
      }
    }
    return values;
  }

  static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
