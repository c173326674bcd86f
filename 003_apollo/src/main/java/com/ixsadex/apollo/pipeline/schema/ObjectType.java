/*
 * Object schema, built fluently by SchemaGenerator: named property schemas in the order they were
 * added, plus a separate list of required names.
 */
package com.ixsadex.apollo.pipeline.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The schema of an object: its named properties and which of them are required.
 */
public class ObjectType extends SchemaType<ObjectType> {
  /**
   * The LinkedHashMap keeps insertion order, and putting a name twice replaces its schema but
   * keeps its first position.
   */
  @JsonProperty("properties")
  public Map<String, SchemaType<?>> properties = new LinkedHashMap<>();
  /**
   * Starts empty, not null, so it is written as [] even when nothing is required.
   */
  @JsonProperty("required")
  public List<String> required = new ArrayList<>();

  public ObjectType() {
    super("object");
  }

  public static ObjectType create() {
    return new ObjectType();
  }

  public ObjectType withProperty(String name, SchemaType<?> type) {
    properties.put(name, type);
    return this;
  }

  public ObjectType withRequired(String... names) {
    required.addAll(Arrays.asList(names));
    return this;
  }
}
