/*
 * Records events per service name in memory. add and get are synchronized on the instance, so
 * calls from several threads do not interleave on the shared map.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per service, the events (registered, unregistered...) of this process in memory.
 */
@Singleton
public class HistoryStore {
  /**
   * Maps a service name to its events in the order they were added. Each event is a map with the
   * keys "time" and "event".
   */
  private final Map<String, List<Map<String, Object>>> history = new HashMap<>();

  public synchronized void add(String service, String event) {
    List<Map<String, Object>> events = history.get(service);
    if (events == null) {
      events = new ArrayList<>();
      history.put(service, events);
    }
    Map<String, Object> entry = new HashMap<>();
    entry.put("time", new Date());
    entry.put("event", event);
    events.add(entry);
  }

  public synchronized List<Map<String, Object>> get(String service) {
    List<Map<String, Object>> events = history.get(service);
    // Returns a copy, so callers can iterate after the lock is released while add keeps appending.
    // An unknown service gives an empty, immutable list.
    return events == null ? Collections.<Map<String, Object>>emptyList() : new ArrayList<>(events);
  }
}
