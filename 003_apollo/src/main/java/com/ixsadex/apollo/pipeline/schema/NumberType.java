/*
 * Number schema with an optional lower bound, left out of the JSON while null.
 */
package com.ixsadex.apollo.pipeline.schema;

import org.codehaus.jackson.annotate.JsonProperty;

public class NumberType extends SchemaType<NumberType> {
  @JsonProperty("minimum")
  public Double minimum;

  public NumberType() {
    super("number");
  }
}
