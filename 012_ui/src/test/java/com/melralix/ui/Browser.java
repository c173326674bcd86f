package com.melralix.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A user's browser over HTTP: keeps the session cookie, follows redirects and submits JSF forms
 * with their hidden fields (the form marker and the view state).
 */
public class Browser {
  private final Map<String, String> cookies = new LinkedHashMap<String, String>();
  private String location;
  private String page;

  public String location() {
    return location;
  }

  public String page() {
    return page;
  }

  public String cookie(String name) {
    return cookies.get(name);
  }

  public String get(String url) throws IOException {
    return request(url, null);
  }

  /**
   * Submits the form with the given id of the current page by its button, with the given field
   * values (names without the form prefix).
   */
  public String submit(String formId, String button, String... fieldValues) throws IOException {
    return submit(formId, button, new LinkedHashMap<String, String>(), fieldValues);
  }

  /**
   * As {@link #submit(String, String, String...)}, also sending fields by their full names (fields
   * that a page writes into a form as plain HTML).
   */
  public String submit(String formId, String button, Map<String, String> rawFields, String... fieldValues)
      throws IOException {
    Matcher form = Pattern.compile("<form id=\"" + formId + "\"[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>",
        Pattern.DOTALL).matcher(page);
    if (!form.find()) {
      throw new IllegalStateException("no form " + formId + " in " + page);
    }
    StringBuilder body = new StringBuilder();
    Matcher hidden = Pattern.compile("<input type=\"hidden\"[^>]* name=\"([^\"]*)\"[^>]*value=\"([^\"]*)\"").matcher(form.group(2));
    java.util.Set<String> given = new java.util.HashSet<String>();
    for (int i = 0; i + 1 < fieldValues.length; i += 2) {
      given.add(formId + ":" + fieldValues[i]);
    }
    while (hidden.find()) {
      // a hidden field the caller gives a value (as a script would set it) is sent with that value
      if (!given.contains(hidden.group(1))) {
        add(body, hidden.group(1), hidden.group(2).replace("&#58;", ":").replace("&amp;", "&"));
      }
    }
    // a select list not given sends what a browser sends: its selected options, else the first one
    Matcher select = Pattern.compile("<select [^>]*name=\"([^\"]*)\"([^>]*)>(.*?)</select>", Pattern.DOTALL)
        .matcher(form.group(2));
    while (select.find()) {
      if (given.contains(select.group(1))) {
        continue;
      }
      Matcher option = Pattern.compile("<option value=\"([^\"]*)\"( selected=\"selected\")?").matcher(select.group(3));
      String first = null;
      boolean sent = false;
      while (option.find()) {
        String value = option.group(1).replace("&amp;", "&");
        first = (first == null) ? value : first;
        if (option.group(2) != null) {
          add(body, select.group(1), value);
          sent = true;
        }
      }
      if (!sent && first != null && !select.group(2).contains("multiple")) {
        add(body, select.group(1), first);
      }
    }
    for (int i = 0; i + 1 < fieldValues.length; i += 2) {
      add(body, formId + ":" + fieldValues[i], fieldValues[i + 1]);
    }
    for (Map.Entry<String, String> raw : rawFields.entrySet()) {
      add(body, raw.getKey(), raw.getValue());
    }
    add(body, formId + ":" + button, button);
    URL current = new URL(location);
    return request(new URL(current, form.group(1).replace("&amp;", "&")).toString(), body.toString());
  }

  private static void add(StringBuilder body, String name, String value) throws IOException {
    if (body.length() > 0) {
      body.append('&');
    }
    body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
  }

  private String request(String url, String formBody) throws IOException {
    for (int redirects = 0; redirects < 5; redirects++) {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setInstanceFollowRedirects(false);
      if (!cookies.isEmpty()) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> c : cookies.entrySet()) {
          sb.append(sb.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
        }
        conn.setRequestProperty("Cookie", sb.toString());
      }
      if (formBody != null) {
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
          out.write(formBody.getBytes(StandardCharsets.UTF_8));
        }
      }
      int status = conn.getResponseCode();
      List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
      if (setCookies != null) {
        for (String c : setCookies) {
          String pair = c.split(";", 2)[0];
          int eq = pair.indexOf('=');
          cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
      }
      location = url;
      if (status == 301 || status == 302 || status == 303) {
        url = new URL(new URL(url), conn.getHeaderField("Location")).toString();
        formBody = null;
        continue;
      }
      InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
      page = (in == null) ? "" : new String(UiTestServer.read(in), StandardCharsets.UTF_8);
      if (status >= 400) {
        throw new IOException("HTTP " + status + " for " + url + ": " + page);
      }
      return page;
    }
    throw new IOException("too many redirects: " + url);
  }
}
