package com.ixsadex.connectors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ended jobs of each data source, oldest first, as JobStatus maps.
 */
public class DataSourceHistory {
  private final Map<String, List<Map<String, Object>>> history = new HashMap<>();

  public synchronized void add(String dsId, Map<String, Object> job) {
    List<Map<String, Object>> jobs = history.get(dsId);
    if (jobs == null) {
      jobs = new ArrayList<>();
      history.put(dsId, jobs);
    }
    jobs.add(job);
  }

  public synchronized List<Map<String, Object>> getHistory(String dsId) {
    List<Map<String, Object>> jobs = history.get(dsId);
    return jobs == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(jobs);
  }

  /**
   * The sums of the counters of all jobs, with the number of jobs and the last job's state and
   * times.
   */
  public synchronized Map<String, Object> getCumulativeHistory(String dsId) {
    Map<String, Object> result = new LinkedHashMap<>();
    result.put("id", dsId);
    int runs = 0;
    for (Map<String, Object> job : getHistory(dsId)) {
      runs++;
      for (Map.Entry<String, Object> e : job.entrySet()) {
        if (e.getValue() instanceof Integer) {
          Integer sum = (Integer) result.get(e.getKey());
          result.put(e.getKey(), (sum == null ? 0 : sum) + (Integer) e.getValue());
        } else if (!e.getKey().equals("id")) {
          result.put(e.getKey(), e.getValue());
        }
      }
    }
    result.put("runs", runs);
    return result;
  }

  public synchronized void removeHistory(String dsId) {
    history.remove(dsId);
  }
}
