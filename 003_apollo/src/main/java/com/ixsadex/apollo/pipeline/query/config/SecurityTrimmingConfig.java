/*
 * Settings for the stage registered as "security-trimming"; the creator reads only the stage id,
 * which it passes to StageConfig, so the JSON needs nothing beyond "id".
 */
package com.ixsadex.apollo.pipeline.query.config;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("security-trimming")
@Schema(type = "security-trimming", title = "Security Trimming", description = "Apply connectors security trimming")
public class SecurityTrimmingConfig extends StageConfig {
  @JsonCreator
  public SecurityTrimmingConfig(@JsonProperty("id") final String id) {
    super(id);
  }
}
