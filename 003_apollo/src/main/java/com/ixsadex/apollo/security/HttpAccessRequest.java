package com.ixsadex.apollo.security;

/**
 * One HTTP access to be authorized: its method and path.
 */
public class HttpAccessRequest {
  private final HttpMethod method;
  private final String path;

  public HttpAccessRequest(HttpMethod method, String path) {
    this.method = method;
    this.path = path;
  }

  public HttpMethod getMethod() {
    return method;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String toString() {
    return method + " " + path;
  }
}
