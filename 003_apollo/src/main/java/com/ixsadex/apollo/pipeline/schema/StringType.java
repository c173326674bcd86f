/*
 * String schema: allowed values written as "enum", plus optional length bounds; a null keyword
 * means no restriction and is omitted.
 */
package com.ixsadex.apollo.pipeline.schema;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class StringType extends SchemaType<StringType> {
  @JsonProperty("enum")
  public List<String> allowedValues;
  @JsonProperty("minLength")
  public Integer minLength;
  /**
   * SchemaValidator counts lengths with String.length(), in UTF-16 chars.
   */
  @JsonProperty("maxLength")
  public Integer maxLength;

  public StringType() {
    super("string");
  }

  public static StringType create() {
    return new StringType();
  }

  public StringType withMinLength(int minLength) {
    this.minLength = minLength;
    return this;
  }

  public StringType withDefaultValue(String value) {
    this.defaultValue = value;
    return this;
  }
}
