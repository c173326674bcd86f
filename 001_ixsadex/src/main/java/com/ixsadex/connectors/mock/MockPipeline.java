/*
 * Pipeline processor that stores each document in a MockSink unless the context's "pipeline"
 * property names one of two failure modes. On a normal run it hands the document to the sink, then
 * reports completion to the callback found under "_callback_", passing a null stage. A failing
 * stage reports an error to that callback before throwing, while a failing pipeline throws without
 * touching the callback. Status and counters are read straight from the sink.
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.connectors.pipeline.PipelineProcessor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockPipeline extends PipelineProcessor {
  private static final Logger LOG = LoggerFactory.getLogger(MockPipeline.class);

  public static final String FAILING_PIPELINE = "failing_pipeline";
  public static final String FAILING_STAGE = "failing_stage";

  MockSink sink;

  public MockPipeline() {
    sink = new MockSink();
  }
  public MockPipeline(MockSink sink) {
    this.sink = sink;
  }

  @Override
  protected void doProcess(PipelineDocument doc, PipelineContext ctx) throws Exception {
    String pipelineId = (String) ctx.getProperty("pipeline");
    if (FAILING_PIPELINE.equals(pipelineId)) {
      // Thrown before the callback is read, so no error is reported in this mode.
      throw new Exception("Failing pipeline, doc=" + doc + ", ctx=" + ctx);
    }
    @SuppressWarnings("unchecked")
    StageCallback<PipelineDocument> callback = (StageCallback) ctx.getProperty("_callback_");
    if (FAILING_STAGE.equals(pipelineId)) {
      Exception e = new Exception("Failing stage, doc=" + doc + ", ctx=" + ctx);
      if (callback != null) {
        try {
          callback.onError(doc, null, ctx, null, e);
        } catch (Exception e1) {
          // A failing callback is only logged, so the stage exception below is still the one
          // thrown.
          LOG.warn("Exception from StageCallback.onError", e1);
        }
      }
      throw e;
    }
    // Sink failures, such as a missing id, propagate and skip onComplete.
    sink.process(doc, ctx);
    if (callback != null) {
      callback.onComplete(doc, null, ctx, null);
    }
  }

  @Override
  public Map<String, Object> getStatus() {
    // Returns the sink's own status map, not a copy.
    return sink.getStatus();
  }

  public MockSink getMockSink() {
    if (sink instanceof MockSink) {
      return sink;
    } else {
      return null;
    }
  }

  public void reset() {
    if (sink != null) {
      sink.reset();
    }
  }

  public int getCounter(String name) {
    // A missing counter reads as 0, and stored values are cut to int.
    Number n = sink.getCounters().get(name);
    if (n == null) {
      return 0;
    } else {
      return n.intValue();
    }
  }

}
