/*
 * Declares a store of data sources for subclasses to implement: loading the stored ones, listing
 * them by collection, adding, updating and removing them, saving, and telling registered listeners
 * of each change. Only addDataSource has a body, and it just returns what doAddDataSource returns.
 */
package com.ixsadex.connectors;

import com.ixsadex.common.models.DataSource;

import java.util.List;

/**
 * Keeps the data sources and tells listeners of changes.
 */
public abstract class DataSourceManager {
  public DataSourceManager() {
  }

  public abstract void syncSave() throws Exception;

  /**
   * Loads the stored data sources; the number loaded.
   */
  public abstract int initialLoad(ConnectorManager cm) throws Exception;

  public abstract List<DataSource> getDataSources() throws Exception;

  public abstract List<DataSource> getDataSources(String collection) throws Exception;

  public abstract DataSource doGetDataSource(String dsId) throws Exception;

  public abstract List<String> listDataSources(String collection) throws Exception;

  public abstract boolean doAddDataSource(DataSource ds) throws Exception;

  public abstract boolean removeDataSource(String dsId) throws Exception;

  public abstract boolean doUpdateDataSource(DataSource ds) throws Exception;

  public abstract List<String> removeDataSources(String collection) throws Exception;

  public abstract void addListener(DataSourceListener listener);

  public abstract void removeListener(DataSourceListener listener);

  /**
   * Takes the event's parts one by one; the overload below takes a DataSourceEvent that is already
   * built.
   */
  public abstract void fireListeners(DataSourceEvent.Type type, DataSourceEvent.Status status, String msg, DataSource ds);

  public abstract void fireListeners(DataSourceEvent event);

  public boolean addDataSource(DataSource ds) throws Exception {
    return doAddDataSource(ds);
  }
}
