package com.ixsadex.apollo.aggregation;

/**
 * The times an aggregation run works with: when it runs, and the time its events are measured
 * against.
 */
public class AggregationContext {
  private final long aggregationTime;
  private final long referenceTime;

  public AggregationContext(long aggregationTime, long referenceTime) {
    this.aggregationTime = aggregationTime;
    this.referenceTime = referenceTime;
  }

  public long getAggregationTime() {
    return aggregationTime;
  }

  public long getReferenceTime() {
    return referenceTime;
  }
}
