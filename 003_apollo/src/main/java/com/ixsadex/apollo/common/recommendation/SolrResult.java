package com.ixsadex.apollo.common.recommendation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One Solr document as a map of field names to values.
 */
public class SolrResult {
  private final Map<String, Object> fields = new LinkedHashMap<>();

  public Map<String, Object> getFields() {
    return fields;
  }

  public static SolrResult getResultFromMap(Map<String, Object> map) {
    SolrResult result = new SolrResult();
    if (map != null) {
      result.fields.putAll(map);
    }
    return result;
  }
}
