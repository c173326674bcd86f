package com.ixsadex.connectors.pipeline;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.connectors.datasource.DataSourceUtils;
import com.ixsadex.connectors.db.ConnectorDb;

import java.util.Map;

/**
 * Takes the documents of a crawl: marks each with its data source (id, pipeline,
 * "connector/type"), hands it on (doProcess) and records it in the data source's crawl db.
 */
public abstract class PipelineProcessor {
  public static final String DB_TABLE = "processed";

  public void process(PipelineDocument doc, PipelineContext ctx) throws Exception {
    DataSource ds = (DataSource) ctx.getProperty(DataSourceUtils.DATA_SOURCE);
    if (ds != null) {
      doc.addField("_lw_data_source_s", ds.getId());
      doc.addField("_lw_data_source_pipeline_s", ds.getPipeline());
      doc.addField("_lw_data_source_type_s", ds.getConnector() + "/" + ds.getType());
    }
    doProcess(doc, ctx);
    ConnectorDb db = (ConnectorDb) ctx.getProperty(DataSourceUtils.DB);
    if (db != null && doc.getId() != null) {
      db.putItem(DB_TABLE, doc.getId(), System.currentTimeMillis());
    }
  }

  protected abstract void doProcess(PipelineDocument doc, PipelineContext ctx) throws Exception;

  /**
   * Clears the processor's state and counters; called before a crawl starts. Nothing to clear here.
   */
  public void reset() {
  }

  public abstract Map<String, Object> getStatus();
}
