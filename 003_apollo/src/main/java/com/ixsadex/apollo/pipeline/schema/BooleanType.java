/*
 * Boolean schema with a fluent setter for its default; it adds no keyword beyond those SchemaType
 * shares.
 */
package com.ixsadex.apollo.pipeline.schema;

public class BooleanType extends SchemaType<BooleanType> {

  public BooleanType() {
    super("boolean");
  }

  public static BooleanType create() {
    return new BooleanType();
  }

  public BooleanType withDefaultValue(Boolean value) {
    this.defaultValue = value;
    return this;
  }
}
