package com.ixsadex.apollo.common.models;

import java.util.HashMap;
import java.util.Map;

/**
 * The call a schedule makes when it is due: method, uri (service://name/path for a service found
 * in discovery) and query parameters.
 */
public class CallParams {
  public CallMethod method;
  public String uri;
  public Map<String, Object> queryParams = new HashMap<>();

  public CallParams() {
  }
}
