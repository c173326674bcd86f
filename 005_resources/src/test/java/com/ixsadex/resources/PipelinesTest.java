/*
 * Checks that at start the service stores default index pipelines and stage configs, read back
 * through the stores that the service's injector provides. It asserts which names exist, the stage
 * order of conn_solr, and the stage counts of conn_logging and conn_noop.
 */
package com.ixsadex.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.IndexPipelineStore;
import com.ixsadex.apollo.pipeline.index.IndexStageConfigStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The default index pipelines and their stages are registered in ZooKeeper at start.
 */
public class PipelinesTest {
  @Test
  public void registersDefaultPipelines() throws Throwable {
    TestService s = TestService.get();
    IndexPipelineStore pipelines = s.service.getInjector().getInstance(IndexPipelineStore.class);
    IndexStageConfigStore stages = s.service.getInjector().getInstance(IndexStageConfigStore.class);
    assertTrue(pipelines.listItems().containsAll(Arrays.asList("conn_solr", "conn_logging", "conn_noop")));
    assertTrue(stages.listItems().containsAll(Arrays.asList("conn_solr", "conn_logging", "conn_tika", "conn_mapping")));
    Pipeline solr = pipelines.getItem("conn_solr").get();
    // Each stage becomes "type:id", so one list comparison checks the order and the pairing of
    // type and id together.
    List<String> types = new ArrayList<>();
    for (StageConfig stage : solr.getStages()) {
      types.add(stage.getType() + ":" + stage.getId().get());
    }
    assertEquals(Arrays.asList("tika-parser:conn_tika", "field-mapping:conn_mapping", "solr-index:conn_solr"), types);
    // conn_logging has 5 stages and conn_noop none.
    assertEquals(5, pipelines.getItem("conn_logging").get().getStages().size());
    assertTrue(pipelines.getItem("conn_noop").get().getStages().isEmpty());
  }
}
