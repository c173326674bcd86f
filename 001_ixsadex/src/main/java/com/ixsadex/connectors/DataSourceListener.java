package com.ixsadex.connectors;

/**
 * Told of each data source added, updated or removed.
 */
public interface DataSourceListener {
  void processEvent(DataSourceEvent event);
}
