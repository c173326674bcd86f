/*
 * Stage config with the JSON type name "tika-parser", holding the options of a Tika parsing stage.
 * The constructor stores each value as given and supplies no defaults. A missing boolean comes in
 * as false, and a missing string or list comes in as null. The class has no getters, so Jackson
 * reads the annotated fields when writing the config back to JSON.
 */
package com.ixsadex.apollo.pipeline.index.config.parse;

import com.ixsadex.apollo.pipeline.StageConfig;

import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Parses each document's raw content with Apache Tika into text and metadata fields.
 */
@JsonTypeName("tika-parser")
public class TikaParsingConfig extends StageConfig {
  @JsonProperty("includeImages")
  private final boolean includeImages;
  @JsonProperty("flattenCompound")
  private final boolean flattenCompound;
  @JsonProperty("addFailedDocs")
  private final boolean addFailedDocs;
  @JsonProperty("addOriginalContent")
  private final boolean addOriginalContent;
  @JsonProperty("contentField")
  private final String contentField;
  @JsonProperty("contentEncoding")
  private final String contentEncoding;
  @JsonProperty("sourceField")
  private final String sourceField;
  @JsonProperty("keepOriginalStructure")
  private final boolean keepOriginalStructure;
  @JsonProperty("extractHtmlLinks")
  private final boolean extractHtmlLinks;
  @JsonProperty("extractOtherLinks")
  private final boolean extractOtherLinks;
  /**
   * The list is kept as passed, without a copy, and may be null.
   */
  @JsonProperty("excludeExtensions")
  private final List<String> excludeExtensions;

  /**
   * Jackson calls this constructor with every JSON property, so all fields are set once here.
   */
  @JsonCreator
  public TikaParsingConfig(@JsonProperty("id") String id,
                           @JsonProperty("includeImages") boolean includeImages,
                           @JsonProperty("flattenCompound") boolean flattenCompound,
                           @JsonProperty("addFailedDocs") boolean addFailedDocs,
                           @JsonProperty("addOriginalContent") boolean addOriginalContent,
                           @JsonProperty("contentField") String contentField,
                           @JsonProperty("contentEncoding") String contentEncoding,
                           @JsonProperty("sourceField") String sourceField,
                           @JsonProperty("keepOriginalStructure") boolean keepOriginalStructure,
                           @JsonProperty("extractHtmlLinks") boolean extractHtmlLinks,
                           @JsonProperty("extractOtherLinks") boolean extractOtherLinks,
                           @JsonProperty("excludeExtensions") List<String> excludeExtensions) {
    super(id);
    this.includeImages = includeImages;
    this.flattenCompound = flattenCompound;
    this.addFailedDocs = addFailedDocs;
    this.addOriginalContent = addOriginalContent;
    this.contentField = contentField;
    this.contentEncoding = contentEncoding;
    this.sourceField = sourceField;
    this.keepOriginalStructure = keepOriginalStructure;
    this.extractHtmlLinks = extractHtmlLinks;
    this.extractOtherLinks = extractOtherLinks;
    this.excludeExtensions = excludeExtensions;
  }
}
