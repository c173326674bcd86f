package com.ixsadex.apollo.security;

/**
 * Subset of {@link javax.ws.rs.HttpMethod} exposing only the methods that we care about.
 * @see javax.ws.rs.HttpMethod
 */
public enum HttpMethod {
  /**
   * Names are matched by valueOf against stored permissions and JAX-RS annotation values.
   */
  GET,
  POST,
  PUT,
  DELETE,
  HEAD,
  PATCH
}
