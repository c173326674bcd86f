package com.ixsadex.apollo.pipeline.index.config.route;

import com.ixsadex.apollo.pipeline.StageConfig;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Sends each document to the Solr collection of the pipeline context; with enforceSchema only
 * fields the collection's schema knows are sent.
 */
@JsonTypeName("solr-index")
public class SolrIndexStageConfig extends StageConfig {
  @JsonProperty("enforceSchema")
  private final boolean enforceSchema;

  @JsonCreator
  public SolrIndexStageConfig(@JsonProperty("id") String id, @JsonProperty("enforceSchema") boolean enforceSchema) {
    super(id);
    this.enforceSchema = enforceSchema;
  }

  public boolean isEnforceSchema() {
    return enforceSchema;
  }
}
