package com.ixsadex.connectors;

import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.common.models.JobStatus;
import com.ixsadex.connectors.datasource.DataSourceUtils;
import com.ixsadex.connectors.pipeline.ConnectorsCallback;
import com.ixsadex.connectors.pipeline.PipelineProcessor;

/**
 * One crawl of a data source. start() runs the crawl in the calling thread, sending documents to
 * the pipeline with the context made in init; stop() and abort() end it from another thread.
 */
public abstract class ConnectorJob {
  protected JobStatus status;
  protected PipelineProcessor pipeline;
  protected PipelineContext ctx;
  private DataSource ds;

  public ConnectorJob() {
  }

  public void init(Connector connector, DataSource ds, PipelineProcessor pipeline, DataSourceHistory history) throws Exception {
    this.ds = ds;
    this.pipeline = pipeline;
    this.status = new JobStatus(ds.getId());
    this.ctx = DataSourceUtils.createContext(connector.mgr == null ? null : connector.mgr.getConnectorDb(ds.getId()), ds,
        new ConnectorsCallback(ds.getPipeline()));
  }

  public DataSource getDataSource() {
    return ds;
  }

  public JobStatus getJobStatus() {
    return status;
  }

  public Object getId() {
    return ds.getId();
  }

  public abstract void start() throws ConnectorException;

  public abstract void stop();

  public abstract void abort();
}
