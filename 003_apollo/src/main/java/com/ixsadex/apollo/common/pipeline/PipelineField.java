/*
 * One name, value and metadata triple, set once by the Jackson creator and never changed by this
 * class.
 */
package com.ixsadex.apollo.common.pipeline;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One field value of a PipelineDocument, with optional metadata strings.
 */
public class PipelineField {
  private final String name;
  /**
   * Typed as Object, so it holds whatever Jackson reads, such as a string, number, list or map.
   */
  private final Object value;
  /**
   * May be null, as addField without metadata passes; the array is returned as is, not copied.
   */
  private final String[] metadata;

  @JsonCreator
  public PipelineField(@JsonProperty("name") String name, @JsonProperty("value") Object value,
                       @JsonProperty("metadata") String[] metadata) {
    this.name = name;
    this.value = value;
    this.metadata = metadata;
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("value")
  public Object getValue() {
    return value;
  }

  @JsonProperty("metadata")
  public String[] getMetadata() {
    return metadata;
  }

  @Override
  public String toString() {
    // Omits the metadata.
    return name + "=" + value;
  }
}
