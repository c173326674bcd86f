/*
 * Runs one scenario against two callback types. A document processed through MockPipeline into a
 * MockSink must be counted as complete and stored with data-source fields. Then both forced
 * failure modes must throw, and only the failing-stage mode may count as an error. The context
 * comes from a mock file data source whose pipeline is "foobar", with the callback under test
 * attached.
 */
package com.ixsadex.connectors.mock;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.SharedTestBase;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.connectors.datasource.DataSourceUtils;
import com.ixsadex.connectors.pipeline.ConnectorsCallback;
import com.ixsadex.connectors.test.Client;

import org.junit.Test;
import org.junit.experimental.categories.Category;

@Category(Client.class)
public class MockPipelineTest extends SharedTestBase {

  @Test
  public void testMockStageCallback() throws Exception {
    MockStageCallback cb = new MockStageCallback();
    doTest(cb, cb.getMetricRegistry());
  }

  @Test
  public void testConnectorsCallback() throws Exception {
    ConnectorsCallback cb = new ConnectorsCallback("foobar");
    doTest(cb, cb.getRegistry());
  }

  private void doTest(StageCallback<PipelineDocument> cb, MetricRegistry r) throws Exception {
    MockSink sink = new MockSink();
    MockPipeline p = new MockPipeline(sink);
    DataSource ds = MockConnectorUtils.getMockFSDS("test", -1, 100);
    ds.setPipeline("foobar");
    PipelineContext ctx = DataSourceUtils.createContext(null, ds, cb);
    PipelineDocument doc = new PipelineDocument("1");
    doc.addField("foo", "bar");
    p.process(doc, ctx);
    assertEquals("1 doc processed", 1, r.getCounters().get("pipeline.complete").getCount());
    // Null rather than 0, because the errors counter only exists after its first increment.
    assertNull("0 errors", r.getCounters().get("pipeline.errors"));
    assertEquals("1 doc available", 1, sink.docs.size());
    PipelineDocument d = sink.getDoc("1");
    assertNotNull(d);
    assertNotNull("_lw_data_source_s", d.getFirstField("_lw_data_source_s"));
    assertEquals("_lw_data_source_pipeline_s", "foobar", d.getFirstField("_lw_data_source_pipeline_s").getValue());
    assertEquals("_lw_data_source_type_s", "lucid.mock/file", d.getFirstField("_lw_data_source_type_s").getValue());
    // now force the failure in the pipeline
    ctx.setProperty("pipeline", MockPipeline.FAILING_PIPELINE);
    d.setId("2");
    try {
      p.process(doc, ctx);
      fail("should generate exception");
    } catch (Exception exception) {
    }
    // The failing pipeline throws before reading the callback, so the errors counter still does
    // not exist.
    assertNull("0 errors", r.getCounters().get("pipeline.errors"));
    // now force the failure in the stage
    ctx.setProperty("pipeline", MockPipeline.FAILING_STAGE);
    try {
      p.process(doc, ctx);
      fail("should generate exception");
    } catch (Exception exception) {
    }
    // The failing stage calls onError once, with a null stage, before throwing, which gives
    // exactly one error.
    assertEquals("1 error", 1, r.getCounters().get("pipeline.errors").getCount());
  }

}
