/*
 * Stage config with the JSON type name "logging", holding an id and a detailed flag.
 */
package com.ixsadex.apollo.pipeline.index.config;

import com.ixsadex.apollo.pipeline.StageConfig;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Logs each document passing the stage; detailed logs all its fields.
 */
@JsonTypeName("logging")
public class LoggingIndexStageConfig extends StageConfig {
  @JsonProperty("detailed")
  private final boolean detailed;

  @JsonCreator
  public LoggingIndexStageConfig(@JsonProperty("id") String id, @JsonProperty("detailed") boolean detailed) {
    super(id);
    this.detailed = detailed;
  }

  public boolean isDetailed() {
    return detailed;
  }
}
