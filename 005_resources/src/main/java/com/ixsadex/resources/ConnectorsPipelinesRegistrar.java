/*
 * Registers the connector indexing setup: four named stage configs and three pipelines, handed to
 * the base registrar through the two overridden list methods. The Solr pipeline runs Tika parsing,
 * then field mapping, then Solr indexing. The logging pipeline runs parsing and mapping, with a
 * logging stage before, between and after them. The no-op pipeline has no stages.
 */
package com.ixsadex.resources;

import com.google.inject.Inject;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.AbstractIndexPipelineRegistrar;
import com.ixsadex.apollo.pipeline.index.IndexPipelineStore;
import com.ixsadex.apollo.pipeline.index.IndexStageConfigStore;
import com.ixsadex.apollo.pipeline.index.config.LoggingIndexStageConfig;
import com.ixsadex.apollo.pipeline.index.config.parse.TikaParsingConfig;
import com.ixsadex.apollo.pipeline.index.config.route.SolrIndexStageConfig;
import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.utils.FieldMappingUtil;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
@AutoBindSingleton
public class ConnectorsPipelinesRegistrar extends AbstractIndexPipelineRegistrar {
  private static final Logger LOG = LoggerFactory.getLogger(ConnectorsPipelinesRegistrar.class);

  private static final StageConfig C_LOGGING = new LoggingIndexStageConfig("conn_logging", true);
  private static final StageConfig C_TIKA = new TikaParsingConfig("conn_tika", true, false, true, true, null, null, null, true, false, true, null);
  private static final StageConfig C_MAPPING = new FieldMappingConfig("conn_mapping", FieldMappingUtil.defaultFieldMapping().getMappings(), FieldMappingUtil.defaultFieldMapping().getUnmapped());
  private static final StageConfig C_SOLR = new SolrIndexStageConfig("conn_solr", true);

  /**
   * Set in the static block below, which must stay after the C_ constants: static initializers run
   * in textual order, so moving it up would build the pipeline from null configs.
   */
  private static final Pipeline SOLR_PIPELINE;
  static {
    List<StageConfig> configs = Arrays.<StageConfig>asList(C_TIKA, C_MAPPING, C_SOLR);
    SOLR_PIPELINE = new Pipeline("conn_solr", configs);
  }

  private static final Pipeline NOOP_PIPELINE = new Pipeline("conn_noop");

  /**
   * Built in an instance initializer, which runs only after the superclass constructor returns.
   */
  private final Pipeline LOGGING_PIPELINE;
  {
    // The three logging stages have a null name and are not in stageConfigsToRegister, so they
    // exist only inside this pipeline.
    List<StageConfig> configs = Arrays.asList(
      new LoggingIndexStageConfig(null, true),
      C_TIKA,
      new LoggingIndexStageConfig(null, true),
      C_MAPPING,
      new LoggingIndexStageConfig(null, true)
    );
    LOGGING_PIPELINE = new Pipeline("conn_logging", configs);
  }

  @Inject
  public ConnectorsPipelinesRegistrar(IndexPipelineStore pipelineStore, IndexStageConfigStore stageStore, ObjectMapper mapper) {
    super(pipelineStore, stageStore, mapper);
  }

  @Override
  protected List<? extends StageConfig> stageConfigsToRegister() {
    // The stage configs registered on their own; C_LOGGING is registered here even though neither
    // pipeline uses it.
    return Arrays.asList(
      C_SOLR,
      C_LOGGING,
      C_TIKA,
      C_MAPPING
    );
  }

  @Override
  protected List<Pipeline> pipelinesToRegister() {
    return Arrays.asList(
      LOGGING_PIPELINE,
      SOLR_PIPELINE,
      NOOP_PIPELINE
    );
  }
}
