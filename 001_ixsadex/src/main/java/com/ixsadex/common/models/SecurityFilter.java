package com.ixsadex.common.models;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A query filter that limits the documents a user may see: the base query, and nested clauses
 * (field to value, or to a nested SecurityFilter) each of which lets matching documents through.
 */
public class SecurityFilter {
  private String query;
  private Map<String, Object> nestedClauses = new LinkedHashMap<>();

  public SecurityFilter() {
  }

  public SecurityFilter(String query) {
    this.query = query;
  }

  @JsonProperty("query")
  public String getQuery() {
    return query;
  }

  @JsonProperty("query")
  public void setQuery(String query) {
    this.query = query;
  }

  @JsonProperty("nestedClauses")
  public Map<String, Object> getNestedClauses() {
    return nestedClauses;
  }
}
