/*
 * Stage callback that counts pipeline outcomes in its own MetricRegistry. Calls that name a stage
 * go to a CountingStageCallback that shares this registry. Calls with a null stage, as
 * MockPipeline makes them, increment "pipeline.complete", "pipeline.errors" or "pipeline.report"
 * directly. toString prints each counter as name=count on its own line.
 */
package com.ixsadex.connectors.mock;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.CountingStageCallback;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.Stage;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.StageConfig;

import java.util.Map;

public class MockStageCallback implements StageCallback<PipelineDocument> {

  /**
   * Public and shared with the counting delegate, so both kinds of counters end up in one
   * registry.
   */
  public MetricRegistry registry = new MetricRegistry();
  CountingStageCallback<PipelineDocument> counting = new CountingStageCallback<>(registry);

  @Override
  public void onComplete(PipelineDocument message, Stage stage, PipelineContext context, StageConfig stageConfig) {
    if (stage != null) {
      counting.onComplete(message, stage, context, stageConfig);
    } else {
      // registry.counter creates the counter on first use, so it does not exist until the first
      // completion with a null stage.
      registry.counter("pipeline.complete").inc();
    }
  }

  @Override
  public void onError(PipelineDocument message, Stage stage, PipelineContext context, StageConfig stageConfig, Exception e) throws Exception {
    if (stage != null) {
      counting.onError(message, stage, context, stageConfig, e);
    } else {
      registry.counter("pipeline.errors").inc();
    }
  }

  @Override
  public void report(PipelineDocument message, String status, Stage stage, PipelineContext context, StageConfig stageConfig) {
    if (stage != null) {
      counting.report(message, status, stage, context, stageConfig);
    } else {
      registry.counter("pipeline.report").inc();
    }
  }

  public MetricRegistry getMetricRegistry() {
    return registry;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    Map<String, Counter> counters = registry.getCounters();
    for (Map.Entry<String, Counter> e : counters.entrySet()) {
      sb.append(e.getKey());
      sb.append('=');
      sb.append(String.valueOf(e.getValue().getCount()));
      sb.append('\n');
    }
    return sb.toString();
  }
}
