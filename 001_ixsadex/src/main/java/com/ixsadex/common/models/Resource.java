package com.ixsadex.common.models;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A resource file of a connector (e.g. a dictionary or a keytab), by name, with its parameters.
 */
public class Resource {
  private final String name;
  private final Map<String, String> params;

  @JsonCreator
  public Resource(@JsonProperty("name") String fileName, @JsonProperty("params") Map<String, String> params) {
    this.name = fileName;
    this.params = params != null ? params : new HashMap<String, String>();
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("params")
  public Map<String, String> getParams() {
    return params;
  }
}
