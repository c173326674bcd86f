/*
 * Collects the names shared by the aggregator service: its service name and path, the ZooKeeper
 * node for aggregations, and a query parameter name. It also holds the keys for job actions and
 * job parameters, a record-type enum, and the ids of two aggregator pipelines.
 */
package com.ixsadex.apollo.common;

@SuppressWarnings("javadoc")
public class AggregatorConstants {

  public static final String SERVICE_NAME = "aggregator";

  public static final String SERVICE_PATH = "/aggregator";
  
  public static final String ZK_AGGREGATIONS_PATH = "/aggregations";

  public static final String PARAM_POSITION = "position";   

  
  public enum SignalRecordType {
    EVENT, AGGREGATED
  };
  
  // aggregator job actions
  public static final String A_ACTION = "action";
  
  public static final String A_STATUS = "status";
  
  /**
   * Job action names carry an A_ prefix and job parameter keys a P_ prefix, so new keys should
   * keep to that split.
   */
  public static final String A_RUN = "run";
  
  public static final String A_STOP = "stop";
  
  // aggregator job parameters
  public static final String P_TYPES = "types";
  
  public static final String P_FIELDS = "fields";
  
  public static final String P_AGGREGATOR = "aggregator";
  
  public static final String P_RANGE = "range";
  
  public static final String P_TIME = "time";
  
  public static final String P_REMOVE = "remove";
  
  public static final String P_ANY_AGGR = "any_aggr";
  
  public static final String P_ROLLING = "rolling";
  
  public static final String P_SYNC = "sync";
  
  public static final String P_SORT = "sort";
  
  public static final String AGGREGATOR_DEFAULT_PIPELINE = "aggr_default";
  
  public static final String AGGREGATOR_ROLLUP_PIPELINE = "aggr_rollup";
  
}
