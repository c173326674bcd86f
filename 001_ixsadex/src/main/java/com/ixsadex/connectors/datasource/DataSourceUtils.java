package com.ixsadex.connectors.datasource;

import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.connectors.db.ConnectorDb;

/**
 * Helpers for data sources.
 */
public class DataSourceUtils {
  public static final String CALLBACK = "_callback_";
  public static final String DATA_SOURCE = "_datasource_";
  public static final String DB = "_db_";

  /**
   * The pipeline context of a crawl of the data source: its pipeline id (also as the property
   * "pipeline"), collection, the data source, the crawl db (if any) and the stage callback.
   */
  public static PipelineContext createContext(ConnectorDb db, DataSource ds, StageCallback<?> callback) {
    PipelineContext ctx = new PipelineContext(ds.getPipeline());
    ctx.setProperty("pipeline", ds.getPipeline());
    ctx.setProperty(PipelineContext.COLLECTION_PROPERTY, ds.getCollection());
    ctx.setProperty(DATA_SOURCE, ds);
    ctx.setProperty(DB, db);
    ctx.setProperty(CALLBACK, callback);
    return ctx;
  }
}
