/*
 * Keeps data sources in memory, keyed by id, and tells registered listeners when sources are
 * added, updated or removed. Add, update and remove each build a DataSourceEvent with status OK
 * and pass it to the listeners in the order they registered. Nothing is loaded or saved: the sync
 * and initial-load hooks do no work.
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.common.models.DataSource;
import com.ixsadex.connectors.ConnectorManager;
import com.ixsadex.connectors.DataSourceEvent;
import com.ixsadex.connectors.DataSourceListener;
import com.ixsadex.connectors.DataSourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockDataSourceManager extends DataSourceManager {
  /**
   * Data sources by id; adding a second source with the same id replaces the first.
   */
  Map<String, DataSource> dss = new HashMap<>();
  /**
   * Listeners are called in the order they were added, and a listener added twice is called twice.
   */
  List<DataSourceListener> listeners = new ArrayList<>();

  @Override
  public void syncSave() throws Exception {

  }

  @Override
  public int initialLoad(ConnectorManager cm) throws Exception {
    // Reports that zero sources were loaded.
    return 0;
  }

  @Override
  public List<DataSource> getDataSources() throws Exception {
    // Returns a new list, so callers can change it without touching the map.
    return new ArrayList<>(dss.values());
  }

  @Override
  public DataSource doGetDataSource(String dsId) throws Exception {
    return dss.get(dsId);
  }

  @Override
  public List<String> listDataSources(String collection) throws Exception {
    return new ArrayList<>(dss.keySet());
  }

  @Override
  public List<DataSource> getDataSources(String collection) throws Exception {
    List<DataSource> res = new ArrayList<>();
    for (DataSource ds : dss.values()) {
      // A null collection matches every source; otherwise a source whose collection is null or
      // different is skipped.
      if (collection != null && !collection.equals(ds.getCollection())) {
        continue;
      }
      res.add(ds);
    }
    return res;
  }

  @Override
  public boolean doAddDataSource(DataSource ds) throws Exception {
    dss.put(ds.getId(), ds);
    // Listeners get the event after the source is in the map, with a null message.
    fireListeners(DataSourceEvent.Type.ADD, DataSourceEvent.Status.OK, null, ds);
    return true;
  }

  @Override
  public boolean removeDataSource(String dsId) throws Exception {
    if (dss.containsKey(dsId)) {
      // The REMOVE event carries the stored source and fires while it is still in the map; the
      // return value tells whether an entry was actually removed.
      fireListeners(new DataSourceEvent(DataSourceEvent.Type.REMOVE.toString(), DataSourceEvent.Status.OK.toString(),
          dss.get(dsId)));
    }
    return dss.remove(dsId) != null;
  }

  @Override
  public boolean doUpdateDataSource(DataSource ds) throws Exception {
    if (!dss.containsKey(ds.getId())) {
      // An id not yet stored goes to addDataSource instead of being handled here.
      return addDataSource(ds);
    }
    fireListeners(new DataSourceEvent(DataSourceEvent.Type.UPDATE.toString(), DataSourceEvent.Status.OK.toString(), ds));
    // The id is already stored, so put returns the old entry and this yields true; the UPDATE
    // event fires before the replacement.
    return dss.put(ds.getId(), ds) != null;
  }

  @Override
  public List<String> removeDataSources(String collection) throws Exception {
    // Ids are gathered first and removed in a second loop, because removing from the map while
    // iterating its values view would throw ConcurrentModificationException. Each removal fires
    // its own REMOVE event.
    List<String> ids = new ArrayList<>();
    for (DataSource ds : dss.values()) {
      if (collection != null && !collection.equals(ds.getCollection())) {
        continue;
      }
      ids.add(ds.getId());
    }
    for (String id : ids) {
      removeDataSource(id);
    }
    return ids;
  }

  @Override
  public void addListener(DataSourceListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(DataSourceListener listener) {
    this.listeners.remove(listener);
  }

  @Override
  public void fireListeners(DataSourceEvent.Type type, DataSourceEvent.Status status, String msg, DataSource ds) {
    fireListeners(new DataSourceEvent(type.toString(), status.toString(), msg, ds));
  }

  @Override
  public void fireListeners(DataSourceEvent e) {
    for (DataSourceListener cl : listeners) {
      cl.processEvent(e);
    }
  }
}
