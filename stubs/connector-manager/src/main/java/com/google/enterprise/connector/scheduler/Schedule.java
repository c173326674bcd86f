/*
 * A stand-in for the connector manager's Schedule (com.google.enterprise.connector.scheduler), which no
 * registry serves: when and how fast the host traverses a connector.
 */
package com.google.enterprise.connector.scheduler;

public class Schedule {

  /** Documents per feed that the host hands to the plug-in. */
  private int load = 200;
  /** Pause after a complete traversal (or a failed one) before the next. */
  private int retryDelayMillis = 300000;
  /** Hours of the day "from-to[:from-to...]"; from == to covers the whole day. */
  private String timeIntervals = "0-0";

  public Schedule() {
  }

  public Schedule(int load, int retryDelayMillis, String timeIntervals) {
    this.load = load;
    this.retryDelayMillis = retryDelayMillis;
    this.timeIntervals = timeIntervals;
  }

  public int getLoad() {
    return load;
  }

  public int getRetryDelayMillis() {
    return retryDelayMillis;
  }

  public String getTimeIntervalsAsString() {
    return timeIntervals;
  }

  /** Whether an interval covers the given hour of the day (0-23). */
  public boolean inIntervals(int hour) {
    for (String interval : timeIntervals.split(":")) {
      String[] ends = interval.trim().split("-");
      if (ends.length != 2) {
        continue;
      }
      int from = Integer.parseInt(ends[0].trim());
      int to = Integer.parseInt(ends[1].trim());
      if (from == to || (from < to ? hour >= from && hour < to : hour >= from || hour < to)) {
        return true;
      }
    }
    return false;
  }
}
