/*
 * Name and parameter map of one pipeline command, built by Jackson through the @JsonCreator
 * constructor.
 */
package com.ixsadex.apollo.common.pipeline;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A command carried by a PipelineDocument (such as a delete by query) with its parameters.
 */
public class Command {
  private final String name;
  private final Map<String, Object> params;

  @JsonCreator
  public Command(@JsonProperty("name") String name, @JsonProperty("params") Map<String, Object> params) {
    this.name = name;
    // A missing params property becomes an empty map, so getParams never returns null and callers
    // can add to it.
    this.params = params != null ? params : new HashMap<String, Object>();
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("params")
  public Map<String, Object> getParams() {
    return params;
  }

  @Override
  public String toString() {
    // Name followed by the map, e.g. "delete" with {query=x} gives "delete{query=x}".
    return name + params;
  }
}
