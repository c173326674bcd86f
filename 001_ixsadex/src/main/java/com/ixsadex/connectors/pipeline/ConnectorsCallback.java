/*
 * Collects the counts of one crawl in its own metric registry. Events tied to a stage go to a
 * CountingStageCallback that shares that registry, and events with no stage increment one of three
 * pipeline-wide counters. getRegistry exposes the counts, and toString lists the counter names but
 * not their values.
 */
package com.ixsadex.connectors.pipeline;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.CountingStageCallback;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.Stage;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.StageConfig;

/**
 * Counts the documents of a crawl in its pipeline: per stage, and pipeline.complete,
 * pipeline.errors and pipeline.report for events without a stage.
 */
public class ConnectorsCallback implements StageCallback<PipelineDocument> {
  private final String pipelineId;
  /**
   * A new registry for each instance, so each callback starts its counts at zero and shares them
   * with no other callback.
   */
  private final MetricRegistry registry = new MetricRegistry();
  /**
   * Built on the same registry, so its stage counters appear in getRegistry next to the pipeline
   * ones.
   */
  private final CountingStageCallback<PipelineDocument> counting = new CountingStageCallback<>(registry);

  public ConnectorsCallback(String pipelineId) {
    this.pipelineId = pipelineId;
  }

  public MetricRegistry getRegistry() {
    return registry;
  }

  @Override
  public void report(PipelineDocument message, String status, Stage stage, PipelineContext context, StageConfig stageConfig) {
    if (stage != null) {
      counting.report(message, status, stage, context, stageConfig);
    } else {
      // counter() creates the counter on first use, so it starts from zero.
      registry.counter("pipeline.report").inc();
    }
  }

  @Override
  public void onComplete(PipelineDocument message, Stage stage, PipelineContext context, StageConfig stageConfig) {
    if (stage != null) {
      counting.onComplete(message, stage, context, stageConfig);
    } else {
      registry.counter("pipeline.complete").inc();
    }
  }

  @Override
  public void onError(PipelineDocument message, Stage stage, PipelineContext context, StageConfig stageConfig, Exception err) {
    if (stage != null) {
      counting.onError(message, stage, context, stageConfig, err);
    } else {
      registry.counter("pipeline.errors").inc();
    }
  }

  @Override
  public String toString() {
    return "ConnectorsCallback{pipeline=" + pipelineId + ", counters=" + registry.getCounters().keySet() + "}";
  }
}
