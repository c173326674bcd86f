package com.ixsadex.apollo.aggregation;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON properties are ignored instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionSpec implements Serializable {
  public static final String NOOP = "noop";
  public String type;
  /**
   * List of fields representing the input. By default these fields are fields
   * in the event tuple, but a field name prefixed with "event:" 
   * denotes an event field while a field name prefixed with "result:" denotes a field
   * in the result so far, in this aggregation pass. 
   */
  public List<String> sourceFields;
  /**
   * Target field in the resulting tuple.
   */
  public String targetField;
  /**
   * Function-specific parameters.
   */
  public Map<String, Object> params;
  
  @JsonCreator
  public FunctionSpec(@JsonProperty("type") String type,
                      @JsonProperty("sourceFields") List<String> sourceFields,
                      @JsonProperty("targetField") String targetField,
                      @JsonProperty("params") Map<String, Object> params) {
    this.type = type;
    // sourceFields is never null. A given list is wrapped as a read-only view, so changes the
    // caller makes to it stay visible.
    if (sourceFields != null) {
      this.sourceFields = Collections.unmodifiableList(sourceFields);      
    } else {
      this.sourceFields = Collections.emptyList();
    }
    this.targetField = targetField;
    // params is always a fresh mutable map, never null, so lookups on it need no null check.
    this.params = new HashMap<>();
    if (params != null) {
      this.params.putAll(params);
    }
  }
  
  /**
   * Marked ignored so that Jackson uses the annotated creator above.
   */
  @JsonIgnore
  public FunctionSpec(String type, List<String> sourceFields,
      String targetField) {
    this(type, sourceFields, targetField, null);
  }

  
  @Override
  public String toString() {
    return "FuncSpec [type=" + type + ", sourceFields=" + sourceFields + ", targetField=" + targetField + ", params=" + params
        + "]";
  }
  
  
}
