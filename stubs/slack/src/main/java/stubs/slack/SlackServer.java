/*
 * Runs a local HTTP server that answers the two Slack web API calls the session makes, plus a
 * posts call that Slack's API does not have and that needs no token; requests are handled under
 * the server's lock, which posts() also takes.
 */
package stubs.slack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * A stand-in for the Slack web service (no registry serves one): a local HTTP server with a fixed
 * token and set of channels, answering GET /api/channels.list?token=T and
 * POST /api/chat.postMessage (form: token, channel, text, username, icon_url) as Slack's web API
 * does, and keeping every post for tests (posts(channel)) and for GET /api/posts?channel=NAME.
 * Run: java stubs.slack.SlackServer PORT TOKEN CHANNEL[,CHANNEL...]
 */
public class SlackServer implements HttpHandler {
  private final HttpServer server;
  private final String token;
  private final Map<String, String> channelIds = new LinkedHashMap<>();
  private final Map<String, List<Map<String, Object>>> posts = new LinkedHashMap<>();
  private final ObjectMapper mapper = new ObjectMapper();
  private long ts = System.currentTimeMillis();

  public SlackServer(int port, String token, String... channels) throws IOException {
    this.token = token;
    for (String channel : channels) {
      channelIds.put(channel, "C" + (channelIds.size() + 1));
      posts.put(channel, new ArrayList<Map<String, Object>>());
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/api/", this);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /**
   * The API URL clients use (the value for slack.api.url).
   */
  public String getApiUrl() {
    return "http://127.0.0.1:" + getPort() + "/api";
  }

  public synchronized List<Map<String, Object>> posts(String channel) {
    List<Map<String, Object>> list = posts.get(channel);
    return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(list);
  }

  public void stop() {
    server.stop(0);
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
    if ("POST".equals(exchange.getRequestMethod())) {
      params.putAll(parse(read(exchange.getRequestBody())));
    }
    String call = exchange.getRequestURI().getPath().substring("/api/".length());
    Map<String, Object> reply = new LinkedHashMap<>();
    synchronized (this) {
      if ("posts".equals(call)) {
        reply.put("ok", true);
        reply.put("messages", posts(params.get("channel")));
      } else if (!token.equals(params.get("token"))) {
        reply.put("ok", false);
        reply.put("error", "invalid_auth");
      } else if ("channels.list".equals(call)) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : channelIds.entrySet()) {
          Map<String, Object> channel = new LinkedHashMap<>();
          channel.put("id", e.getValue());
          channel.put("name", e.getKey());
          list.add(channel);
        }
        reply.put("ok", true);
        reply.put("channels", list);
      } else if ("chat.postMessage".equals(call)) {
        String name = null;
        for (Map.Entry<String, String> e : channelIds.entrySet()) {
          if (e.getValue().equals(params.get("channel")) || e.getKey().equals(params.get("channel"))) {
            name = e.getKey();
          }
        }
        if (name == null) {
          reply.put("ok", false);
          reply.put("error", "channel_not_found");
        } else {
          Map<String, Object> post = new LinkedHashMap<>();
          // Slack's ts is seconds and microseconds, but here it comes from a counter raised by one
          // per post (5000123 gives 5000.000123), so stamps are distinct but are not real times.
          String stamp = (++ts / 1000) + "." + String.format("%06d", ts % 1000000);
          post.put("ts", stamp);
          post.put("text", params.get("text"));
          post.put("username", params.get("username"));
          posts.get(name).add(post);
          reply.put("ok", true);
          reply.put("channel", channelIds.get(name));
          reply.put("ts", stamp);
        }
      } else {
        reply.put("ok", false);
        reply.put("error", "unknown_method");
      }
    }
    byte[] body = mapper.writeValueAsBytes(reply);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  private static Map<String, String> parse(String query) throws IOException {
    Map<String, String> result = new LinkedHashMap<>();
    if (query != null && !query.isEmpty()) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
        result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return result;
  }

  public static void main(String[] args) throws IOException {
    SlackServer server = new SlackServer(Integer.parseInt(args[0]), args[1], args[2].split(","));
    System.out.println("Slack stand-in at " + server.getApiUrl());
  }
}
