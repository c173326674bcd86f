/*
 * Integer schema with an optional lower bound; SchemaValidator rejects integral values below
 * minimum, and a null minimum is left out of the JSON.
 */
package com.ixsadex.apollo.pipeline.schema;

import org.codehaus.jackson.annotate.JsonProperty;

public class IntegerType extends SchemaType<IntegerType> {
  @JsonProperty("minimum")
  public Long minimum;

  public IntegerType() {
    super("integer");
  }

  public static IntegerType create() {
    return new IntegerType();
  }

  public IntegerType withDefaultValue(Long value) {
    this.defaultValue = value;
    return this;
  }
}
