/*
 * Subclasses supply default index stage configs and pipelines. register runs once the service is
 * ready, as marked by WhenReady. It writes all stage configs first and then all pipelines. It
 * writes an item only when its id is absent from the store listing taken at the start of that
 * step.
 */
package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.startup.WhenReady;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers a service's default index stage configs and pipelines once the service is ready. An
 * id already in the store is left as it is, so changes made to it since are kept.
 */
public abstract class AbstractIndexPipelineRegistrar {
  private static final Logger log = LoggerFactory.getLogger(AbstractIndexPipelineRegistrar.class);

  protected final IndexPipelineStore pipelineStore;
  protected final IndexStageConfigStore stageStore;
  protected final ObjectMapper mapper;

  protected AbstractIndexPipelineRegistrar(IndexPipelineStore pipelineStore, IndexStageConfigStore stageStore, ObjectMapper mapper) {
    this.pipelineStore = pipelineStore;
    this.stageStore = stageStore;
    this.mapper = mapper;
  }

  protected abstract List<? extends StageConfig> stageConfigsToRegister();

  protected abstract List<Pipeline> pipelinesToRegister();

  @WhenReady
  public void register() throws RESTError {
    // The listing is read once, before the loop. Two configs in stageConfigsToRegister with the
    // same new id are therefore both written, and the later one is kept.
    List<String> stages = stageStore.listItems();
    for (StageConfig config : stageConfigsToRegister()) {
      // getId() is an Optional, and get() throws when a config has no id.
      if (!stages.contains(config.getId().get())) {
        stageStore.putItem(config.getId().get(), config);
        log.info("Registered index stage {}", config.getId().get());
      }
    }
    // Pipelines follow the same rule, checked against a listing read once here.
    List<String> pipelines = pipelineStore.listItems();
    for (Pipeline pipeline : pipelinesToRegister()) {
      if (!pipelines.contains(pipeline.getId())) {
        pipelineStore.putItem(pipeline.getId(), pipeline);
        log.info("Registered index pipeline {}", pipeline.getId());
      }
    }
  }
}
