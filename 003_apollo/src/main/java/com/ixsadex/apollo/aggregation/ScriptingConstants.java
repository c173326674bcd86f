/*
 * Holds only string constants, the names under which objects and values are exposed to scripts;
 * there is no behavior here.
 */
package com.ixsadex.apollo.aggregation;

/**
 * Changing a value renames what scripts see, so a script using the old name would no longer find
 * it.
 */
public class ScriptingConstants {
  // some special names of objects exposed to scripts

  public static final String SP_LOGGER = "logger";
  /**
   * "_context" is the only name with a leading underscore, and SP_SELF's "$" is the only one that
   * is a symbol rather than a word.
   */
  public static final String SP_CONTEXT = "_context";
  public static final String SP_AGGREGATOR = "aggregator";
  public static final String SP_AGGREGATION_TYPE = "aggregationType";
  public static final String SP_INIT_ARGS = "initArgs";
  public static final String SP_SIGNAL_TYPES = "signalTypes";
  public static final String SP_AGGREGATION_TIME = "aggregationTime";
  public static final String SP_CURRENT_TUPLE = "currentTuple";
  public static final String SP_RESULT = "result";
  public static final String SP_EVENT = "event";
  public static final String SP_KEY = "key";
  public static final String SP_EVENT_TIME = "eventTime";
  public static final String SP_EVENT_TYPE = "eventType";
  public static final String SP_EVENT_FLAG = "eventFlag";
  public static final String SP_EVENT_WEIGHT = "eventWeight";
  public static final String SP_INIT_SCRIPT = "initScript";
  public static final String SP_START_SCRIPT = "startScript";
  public static final String SP_AGGREGATE_SCRIPT = "aggregateScript";
  public static final String SP_FINISH_SCRIPT = "finishScript";
  public static final String SP_SELF = "$";
  public static final String SP_EXPR = "expr";
  public static final String SP_TIMESTAMP = "timestamp";
}
