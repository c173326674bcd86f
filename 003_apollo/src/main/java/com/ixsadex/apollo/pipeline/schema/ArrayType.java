/*
 * Array schema: one schema every item must match, and an optional smallest item count.
 */
package com.ixsadex.apollo.pipeline.schema;

import org.codehaus.jackson.annotate.JsonProperty;

public class ArrayType extends SchemaType<ArrayType> {
  @JsonProperty("items")
  public SchemaType<?> items;
  @JsonProperty("minItems")
  public Integer minItems;

  public ArrayType() {
    super("array");
  }
}
