/*
 * A stand-in for the "exa" XML search API server (no registry serves it): one indexed document.
 */
package com.melralix.stub.exa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A document read from a properties file of the document folder. Keys: title, text, source, mime,
 * ext, date (yyyy/MM/dd), size, security (comma-separated tokens; none = public), url (default
 * mx1://source/name), category.&lt;Group&gt; (comma-separated paths such as Sales/North); any other key
 * is a field of the document (searchable as field:value, shown as a field attribute).
 */
class Doc {
  final String name;
  final String url;
  final String title;
  final String text;
  final String source;
  final String mime;
  final String ext;
  final String date;
  final long size;
  final List<String> security = new ArrayList<String>();
  /** group id -> category paths below the group root, e.g. Department -> [Sales/North] */
  final Map<String, List<String>> categories = new LinkedHashMap<String, List<String>>();
  final Map<String, String> fields = new TreeMap<String, String>();

  Doc(File file) throws IOException {
    Properties p = new Properties();
    InputStream in = new FileInputStream(file);
    try {
      p.load(in);
    } finally {
      in.close();
    }
    name = file.getName().replaceFirst("\\.properties$", "");
    title = p.getProperty("title", name);
    text = p.getProperty("text", "");
    source = p.getProperty("source", "default");
    mime = p.getProperty("mime", "text/plain");
    ext = p.getProperty("ext", "txt");
    date = p.getProperty("date", "");
    size = Long.parseLong(p.getProperty("size", Integer.toString(text.length())));
    url = p.getProperty("url", "mx1://" + source + "/" + name);
    for (String token : p.getProperty("security", "").split(",")) {
      if (token.trim().length() > 0) {
        security.add(token.trim());
      }
    }
    List<String> src = new ArrayList<String>();
    src.add(source);
    categories.put("Source", src);
    for (String key : p.stringPropertyNames()) {
      if (key.startsWith("category.")) {
        List<String> paths = new ArrayList<String>();
        for (String path : p.getProperty(key).split(",")) {
          if (path.trim().length() > 0) {
            paths.add(path.trim());
          }
        }
        categories.put(key.substring("category.".length()), paths);
      } else if (!key.matches("title|text|source|mime|ext|date|size|security|url")) {
        fields.put(key, p.getProperty(key));
      }
    }
  }

  /** The value of a field by name (title, text, source, mime, ext, date, size or an own field), or null. */
  String field(String field) {
    String f = field.toLowerCase(Locale.ROOT);
    if (f.equals("title")) return title;
    if (f.equals("text") || f.equals("summary")) return text;
    if (f.equals("source")) return source;
    if (f.equals("mime")) return mime;
    if (f.equals("ext")) return ext;
    if (f.equals("date")) return date;
    if (f.equals("size")) return Long.toString(size);
    for (Map.Entry<String, String> e : fields.entrySet()) {
      if (e.getKey().equalsIgnoreCase(field)) {
        return e.getValue();
      }
    }
    return null;
  }

  /** Full category paths, e.g. Top/Source/files, Top/Department/Sales, Top/Department/Sales/North. */
  List<String> categoryPaths() {
    List<String> ret = new ArrayList<String>();
    for (Map.Entry<String, List<String>> e : categories.entrySet()) {
      for (String path : e.getValue()) {
        String full = "Top/" + e.getKey();
        for (String part : path.split("/")) {
          full += "/" + part;
          if (!ret.contains(full)) {
            ret.add(full);
          }
        }
      }
    }
    return ret;
  }

  /** Whether the document lies in the category with the given full path (or below it). */
  boolean inCategory(String fullPath) {
    if (fullPath.equals("Top")) {
      return true;
    }
    for (String path : categoryPaths()) {
      if (path.equals(fullPath)) {
        return true;
      }
    }
    // a group root such as Top/Source
    for (String group : categories.keySet()) {
      if (fullPath.equals("Top/" + group)) {
        return true;
      }
    }
    return false;
  }

  /** Visible to a request with these tokens: public documents, or a token in common. */
  boolean visibleTo(List<String> tokens) {
    if (security.isEmpty()) {
      return true;
    }
    for (String t : tokens) {
      if (security.contains(t)) {
        return true;
      }
    }
    return false;
  }
}
