/*
 * Holds a crawl db in memory as named tables, each a sorted concurrent map from key to item. Puts
 * and reads act on the tables at once. While an update is open, removeItem only records the table
 * and key, and commitUpdates applies them later. beginUpdates must come before the removals it is
 * to hold back, and only one update is current at a time.
 */
package com.ixsadex.connectors.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The crawl db of one data source: named tables of items by key, kept in memory. Removals are
 * made in updates: between beginUpdates(id) and commitUpdates(id) they are held back.
 */
public class ConnectorDb {
  private final Map<String, ConcurrentSkipListMap<String, Object>> tables = new ConcurrentHashMap<>();
  private final Map<String, List<String[]>> updates = new ConcurrentHashMap<>();
  /**
   * The update whose removals are held back; null means removeItem removes at once. It is only
   * read or written in synchronized methods.
   */
  private String currentUpdate;

  public void putItem(String table, String key, Object value) {
    ConcurrentSkipListMap<String, Object> t = tables.get(table);
    if (t == null) {
      ConcurrentSkipListMap<String, Object> created = new ConcurrentSkipListMap<String, Object>();
      // putIfAbsent makes two threads creating the same table share one map: the one that loses
      // takes the map already stored and drops its own.
      t = tables.putIfAbsent(table, created);
      if (t == null) {
        t = created;
      }
    }
    t.put(key, value);
  }

  /**
   * The tables and their sizes.
   */
  public Map<String, Object> getStats() {
    Map<String, Object> sizes = new LinkedHashMap<>();
    // A sorted copy of the names gives the stats a stable order; a table dropped meanwhile yields
    // null and is skipped.
    for (String table : new java.util.TreeSet<>(tables.keySet())) {
      ConcurrentSkipListMap<String, Object> t = tables.get(table);
      if (t != null) {
        sizes.put(table, t.size());
      }
    }
    Map<String, Object> stats = new LinkedHashMap<>();
    stats.put("tables", sizes);
    return stats;
  }

  public Map<String, Object> getTableStats(String table) {
    ConcurrentSkipListMap<String, Object> t = tables.get(table);
    Map<String, Object> stats = new LinkedHashMap<>();
    stats.put("name", table);
    stats.put("size", t == null ? 0 : t.size());
    if (t != null && !t.isEmpty()) {
      stats.put("firstKey", t.firstKey());
      stats.put("lastKey", t.lastKey());
    }
    return stats;
  }

  public boolean hasTable(String table) {
    return tables.containsKey(table);
  }

  public boolean dropTable(String table) {
    return tables.remove(table) != null;
  }

  public void visit(String table, DbVisitor visitor) {
    ConcurrentSkipListMap<String, Object> t = tables.get(table);
    if (t == null) {
      return;
    }
    // tailMap with true includes the start key itself when it is present.
    NavigableMap<String, Object> items = visitor.getStartKey() == null ? t : t.tailMap(visitor.getStartKey(), true);
    int n = 0;
    for (Map.Entry<String, Object> e : items.entrySet()) {
      // n counts the items seen, so rows 10 visits the first 10 entries; rows 0 or less visits
      // none.
      if (n++ >= visitor.getRows()) {
        break;
      }
      visitor.visit(e.getKey(), e.getValue());
    }
  }

  public Object getItem(String table, String key) {
    ConcurrentSkipListMap<String, Object> t = tables.get(table);
    return t == null ? null : t.get(key);
  }

  public synchronized void beginUpdates(String id) {
    // Beginning an id that already has pending removals replaces its list, so the removals held so
    // far are dropped; the id then becomes current.
    updates.put(id, new ArrayList<String[]>());
    currentUpdate = id;
  }

  public synchronized void removeItem(String table, String key) {
    List<String[]> pending = currentUpdate == null ? null : updates.get(currentUpdate);
    if (pending != null) {
      pending.add(new String[] {table, key});
    } else {
      removeNow(table, key);
    }
  }

  public synchronized void commitUpdates(String id) {
    List<String[]> pending = updates.remove(id);
    if (pending != null) {
      for (String[] item : pending) {
        removeNow(item[0], item[1]);
      }
    }
    // Committing an id that is not current applies its removals but leaves the current update
    // open.
    if (id.equals(currentUpdate)) {
      currentUpdate = null;
    }
  }

  private void removeNow(String table, String key) {
    ConcurrentSkipListMap<String, Object> t = tables.get(table);
    if (t != null) {
      t.remove(key);
    }
  }
}
