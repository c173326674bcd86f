/*
 * Tracks one job through its states: starting() clears the previous run's times, exception and
 * counters and sets STARTING, then running(), end() or failed() move it on, while job threads add
 * to the counters. toMap flattens everything into one map with the counters at top level, and
 * fromMap reads such a map back, taking any other numeric entry as a counter.
 */
package com.ixsadex.common.models;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The state, times, counters (new, output, failed...) and failure of one crawl job. As a map
 * (toMap / fromMap) the counters sit beside id, state, startTime, endTime and exception.
 */
public class JobStatus {
  public enum State { IDLE, STARTING, RUNNING, STOPPING, STOPPED, FINISHING, FINISHED, ABORTING, ABORTED, FAILED }

  private static final String ID = "id", STATE = "state", START = "startTime", END = "endTime", EXCEPTION = "exception";

  private String id;
  /**
   * Volatile, so a state written by the job's thread is seen by threads that read the status.
   */
  private volatile State state = State.IDLE;
  private long startTime;
  private long endTime;
  private String exception;
  /**
   * A ConcurrentHashMap, so other threads can read and serialize the counters while the job is
   * still adding to them.
   */
  private final Map<String, Integer> counters = new ConcurrentHashMap<>();

  public JobStatus() {
  }

  public JobStatus(String id) {
    this.id = id;
  }

  /**
   * An id missing from the map gives a null id; non-numeric entries other than the four known keys
   * are dropped.
   */
  public static JobStatus fromMap(Map<String, Object> map) {
    JobStatus status = new JobStatus((String) map.get(ID));
    for (Map.Entry<String, Object> e : map.entrySet()) {
      Object v = e.getValue();
      if (STATE.equals(e.getKey())) {
        // valueOf throws IllegalArgumentException for state text that is not one of the enum's
        // names.
        status.state = State.valueOf(v.toString());
      } else if (START.equals(e.getKey())) {
        // Read as Number because a parsed map may hold the time as an Integer or a Long.
        status.startTime = ((Number) v).longValue();
      } else if (END.equals(e.getKey())) {
        status.endTime = ((Number) v).longValue();
      } else if (EXCEPTION.equals(e.getKey())) {
        status.exception = (String) v;
      } else if (v instanceof Number) {
        status.counters.put(e.getKey(), ((Number) v).intValue());
      }
    }
    return status;
  }

  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put(ID, id);
    map.put(STATE, state.toString());
    map.put(START, startTime);
    map.put(END, endTime);
    if (exception != null) {
      map.put(EXCEPTION, exception);
    }
    // The counters go in last, so the map lists id, state, startTime, endTime, exception if any,
    // and then the counters.
    map.putAll(counters);
    return map;
  }

  public void starting() {
    startTime = System.currentTimeMillis();
    endTime = 0;
    exception = null;
    counters.clear();
    // State is written last; because it is volatile, a thread that reads STARTING also sees the
    // cleared times, exception and counters.
    state = State.STARTING;
  }

  public void running() {
    state = State.RUNNING;
  }

  public void failed(Exception e) {
    // Keeps only the text from toString, the exception's class name followed by its message.
    exception = e.toString();
    end(State.FAILED);
  }

  public void end(State state) {
    endTime = System.currentTimeMillis();
    this.state = state;
  }

  public void incrementCounter(String name) {
    incrementCounter(name, 1);
  }

  /**
   * Synchronized so the read and the put happen together: two threads each adding 1 to 5 give 7,
   * not 6. The sum can overflow int and wrap.
   */
  public synchronized void incrementCounter(String name, int value) {
    Integer old = counters.get(name);
    counters.put(name, old == null ? value : old + value);
  }

  public int getCounter(String name) {
    Integer value = counters.get(name);
    // A counter never incremented reads as 0.
    return value == null ? 0 : value;
  }

  @JsonProperty("id")
  public String getId() {
    return id;
  }

  @JsonProperty("state")
  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
  }

  @JsonProperty("startTime")
  public long getStartTime() {
    return startTime;
  }

  @JsonProperty("endTime")
  public long getEndTime() {
    return endTime;
  }

  @JsonProperty("exception")
  public String getException() {
    return exception;
  }

  @JsonProperty("counters")
  public Map<String, Integer> getCounters() {
    return counters;
  }

  @Override
  public String toString() {
    return toMap().toString();
  }
}
