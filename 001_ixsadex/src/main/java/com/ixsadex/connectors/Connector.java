package com.ixsadex.connectors;

import com.ixsadex.common.models.DataSource;
import com.ixsadex.common.models.DataSourceType;
import com.ixsadex.common.models.SecurityFilter;
import com.ixsadex.connectors.pipeline.PipelineProcessor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A connector plug-in: the data source types it crawls and the jobs that crawl them. The
 * ConnectorManager sets the data source manager and history, then calls init().
 */
public abstract class Connector {
  protected DataSourceManager dsMgr;
  protected DataSourceHistory history;
  ConnectorManager mgr;
  private final Map<String, DataSourceType> types = new LinkedHashMap<>();

  public abstract void init();

  protected void registerDataSourceType(String name, DataSourceType type) {
    types.put(name, type);
  }

  public Map<String, DataSourceType> getDataSourceTypes() {
    return types;
  }

  /**
   * A job that crawls the data source into the pipeline. A connector without jobs throws.
   */
  protected ConnectorJob createConnectorJob(DataSource ds, PipelineProcessor pipeline) throws Exception {
    throw new ConnectorException(getClass().getName() + " has no crawl jobs");
  }

  /**
   * The filter of the documents of the data source the user may see; null if there is none.
   */
  public SecurityFilter buildSecurityFilter(DataSource ds, String user) {
    return null;
  }
}
