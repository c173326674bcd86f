/*
 * Base of every schema type: it holds the keywords all types share, which Jackson writes with null
 * ones left out. Its fluent setters return the subclass through the self type T, so calls on a
 * StringType can be chained.
 */
package com.ixsadex.apollo.pipeline.schema;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A JSON schema: its type ("string", "integer", "number", "boolean", "array" or "object") and the
 * keywords all types share.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class SchemaType<T extends SchemaType<T>> {
  @JsonProperty("type")
  public final String type;
  @JsonProperty("title")
  public String title;
  @JsonProperty("description")
  public String description;
  /**
   * Written as "default"; its Java type follows the subclass, e.g. Long for integers once
   * SchemaGenerator converts it.
   */
  @JsonProperty("default")
  public Object defaultValue;
  @JsonProperty("hints")
  public List<String> hints;
  @JsonProperty("group")
  public String group;

  protected SchemaType(String type) {
    this.type = type;
  }

  @SuppressWarnings("unchecked")
  public T withTitle(String title) {
    this.title = title;
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T withDescription(String description) {
    this.description = description;
    return (T) this;
  }
}
