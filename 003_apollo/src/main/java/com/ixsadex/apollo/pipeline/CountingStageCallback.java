package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;

/**
 * Counts, per stage, the completed and failed items and the reports by status in a MetricRegistry:
 * STAGE.complete, STAGE.errors and STAGE.report.STATUS, STAGE being the stage config's id (or the
 * stage's class name when there is no config).
 */
public class CountingStageCallback<T> implements StageCallback<T> {
  private final MetricRegistry registry;

  public CountingStageCallback(MetricRegistry registry) {
    this.registry = registry;
  }

  private static String name(Stage stage, StageConfig stageConfig) {
    if (stageConfig != null && stageConfig.getId().isPresent()) {
      return stageConfig.getId().get();
    }
    return stage == null ? "pipeline" : stage.getClass().getName();
  }

  @Override
  public void report(T message, String status, Stage stage, PipelineContext context, StageConfig stageConfig) {
    registry.counter(MetricRegistry.name(name(stage, stageConfig), "report", status)).inc();
  }

  @Override
  public void onComplete(T message, Stage stage, PipelineContext context, StageConfig stageConfig) {
    registry.counter(MetricRegistry.name(name(stage, stageConfig), "complete")).inc();
  }

  @Override
  public void onError(T message, Stage stage, PipelineContext context, StageConfig stageConfig, Exception err) {
    registry.counter(MetricRegistry.name(name(stage, stageConfig), "errors")).inc();
  }
}
