/*
 * A stand-in for the simpleslackapi class of the same name (no served version has the API the
 * messaging service calls): only the members called.
 */
package com.ullink.slack.simpleslackapi.impl;

import com.ullink.slack.simpleslackapi.SlackAttachment;
import com.ullink.slack.simpleslackapi.SlackChannel;
import com.ullink.slack.simpleslackapi.SlackMessageHandle;
import com.ullink.slack.simpleslackapi.SlackReply;
import com.ullink.slack.simpleslackapi.SlackSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * A session on Slack's web API at the URL of the system property slack.api.url (default
 * http://127.0.0.1:8766/api): connect() reads the channel list (channels.list), sendMessage posts
 * with chat.postMessage. A post that cannot be delivered gives a null handle.
 */
class HttpSlackSession implements SlackSession {
  private static final AtomicLong IDS = new AtomicLong();
  private final ObjectMapper mapper = new ObjectMapper();
  private final String token;
  private final Proxy proxy;
  private final String apiUrl;
  private final Map<String, SlackChannel> channels = new HashMap<>();

  HttpSlackSession(String token, Proxy proxy) {
    this.token = token;
    this.proxy = proxy;
    this.apiUrl = System.getProperty("slack.api.url", "http://127.0.0.1:8766/api");
  }

  @Override
  @SuppressWarnings("unchecked")
  public void connect() {
    // Unlike the library's WebSocket session, connect here opens no socket and only fetches
    // channels.list over HTTP, so findChannelByName returns null for every name until a connect
    // has succeeded.
    try {
      Map<String, Object> reply = call("channels.list", "token=" + encode(token));
      if (!Boolean.TRUE.equals(reply.get("ok"))) {
        throw new IllegalStateException("Slack refused the connection: " + reply.get("error"));
      }
      synchronized (channels) {
        channels.clear();
        for (Map<String, Object> c : (List<Map<String, Object>>) reply.get("channels")) {
          channels.put((String) c.get("name"), new SlackChannel((String) c.get("id"), (String) c.get("name")));
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException("Unable to connect to Slack at " + apiUrl, e);
    }
  }

  @Override
  public SlackChannel findChannelByName(String name) {
    synchronized (channels) {
      return channels.get(name);
    }
  }

  @Override
  public SlackMessageHandle sendMessage(SlackChannel channel, String message, SlackAttachment attachment, String username, String iconURL) {
    long id = IDS.incrementAndGet();
    try {
      StringBuilder form = new StringBuilder("token=").append(encode(token))
          .append("&channel=").append(encode(channel.getId()))
          .append("&text=").append(encode(message));
      if (username != null) {
        form.append("&username=").append(encode(username));
      }
      if (iconURL != null) {
        form.append("&icon_url=").append(encode(iconURL));
      }
      Map<String, Object> reply = call("chat.postMessage", form.toString());
      return new SlackMessageHandle(id, new SlackReply(Boolean.TRUE.equals(reply.get("ok")), (String) reply.get("ts"), id));
    } catch (IOException e) {
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> call(String method, String form) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl + "/" + method).openConnection(proxy);
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream out = conn.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = conn.getInputStream()) {
      return mapper.readValue(in, Map.class);
    } finally {
      conn.disconnect();
    }
  }

  private static String encode(String s) throws IOException {
    return URLEncoder.encode(s == null ? "" : s, "UTF-8");
  }
}
