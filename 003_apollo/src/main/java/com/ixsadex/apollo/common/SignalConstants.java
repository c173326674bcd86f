package com.ixsadex.apollo.common;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("javadoc")
public class SignalConstants
{

  public static final String CONFIG_PREFIX = "com.ixsadex.apollo.signal";

  /**
   * Holds the config key; DEFAULT_SIGNAL_SEARCH_CLUSTER holds the value "default".
   */
  public static final String DEFAULT_CLUSTERNAME = CONFIG_PREFIX + ".default.cluster.name"; // config name for default search cluster

  public static final String DEFAULT_SIGNAL_SEARCH_CLUSTER = "default";

  // fields for users, queries and events
  public static final String F_EVENT_ID = "id";

  /**
   * Suffixes follow Solr dynamic-field naming: _s string, _ss multi-valued string, _t and _txt
   * text, _tdt date, _d double, _i int.
   */
  public static final String F_ENTITY_ID = "entity_id_s";

  public static final String F_DOC_ID = "doc_id_s";

  public static final String F_QUERY = "query_s";

  public static final String F_QUERY_ANALYZED = "query_t";

  /**
   * The original query is stored as an exact string next to the analyzed text form in
   * F_QUERY_ANALYZED.
   */
  public static final String F_QUERY_ORIGINAL = "query_orig_s";

  public static final String F_FILTERS = "filters_s";

  public static final String F_FILTERS_ORIGINAL = "filters_orig_ss";

  public static final String F_QUERY_TIME = "query_time_tdt";

  public static final String F_TIMESTAMP = "timestamp_tdt";

  public static final String F_TZ_TIMESTAMP = "tz_timestamp_txt"; // User local timestamp

  public static final String F_FLAG = "flag_s"; // User flag

  public static final String F_TYPE = "type_s"; // "type" field value, "click",  "showing", etc.

  public static final String F_TITLE = "title_s"; // document title

  public static final String F_WEIGHT = "weight_d"; // weight, used for queued signals

  public static final String F_COUNT = "count_i"; // count, used for aggregated signals

  public static final String F_USER_ID = "user_id_s"; // user tracking

  public static final String F_SESSION_ID = "session_id_s"; // user session id

  public static final String F_SESSION_START_TIME = "session_start_time_tdt"; // session start time

  public static final String F_URL = "url_s"; // event source url

  public static final String F_AGGR_TYPE = "aggr_type_s"; // aggregation

  public static final String F_AGGR_ID = "aggr_id_s"; // aggregation id

  /**
   * This is Solr's own _version_ field, not an aggregator-specific field, despite the constant's
   * prefix.
   */
  public static final String F_AGGR_VERSION = "_version_"; // _version_ field

  public static final String F_AGGR_JOB_ID = "aggr_job_id_s"; // aggregation job id

  public static final String SIGNALS_INGEST_PIPELINE = "signals_ingest";

  public static final String F_ENTITY_TYPE = "entity_type_s";

  public static final String UNKNOWN = "unknown";

  /*
   * set of standard aggregator fields
   */
  public static Set<String> aggregatorFields = new HashSet<String>();
  /**
   * Filled once at class initialization with the four aggregation fields, including _version_.
   */
  static
  {
    aggregatorFields.add(F_AGGR_ID);
    aggregatorFields.add(F_AGGR_JOB_ID);
    aggregatorFields.add(F_AGGR_TYPE);
    aggregatorFields.add(F_AGGR_VERSION);
  }
}
