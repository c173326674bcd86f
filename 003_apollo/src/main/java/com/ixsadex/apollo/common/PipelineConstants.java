/*
 * Holds the default pipeline ids and the names of pipeline counters;
 * getDefaultPipelineForCollection derives a per-collection default id.
 */
package com.ixsadex.apollo.common;

public class PipelineConstants
{

  public static final String DEFAULT_INDEX_PIPELINE_ID = "default";

  public static final String DEFAULT_QUERY_PIPELINE_ID = "default";
  
  public static final String DEFAULT_PIPELINE_SUFFIX = "-default";

  public static final String INPUT_COUNT = "input";

  public static final String PROCESSED_COUNT = "processed";

  public static final String OUTPUT_COUNT = "output";

  public static final String FAILED_COUNT = "failed";

  public static final String SKIPPED_COUNT = "skipped";

  public static final String NEW_COUNT = "new";

  public static final String UPDATED_COUNT = "updated";

  public static final String DELETED_COUNT = "deleted";

  public static final String UNMODIFIED_COUNT = "unmodified";

  public static String getDefaultPipelineForCollection(final String collectionName)
  {
    // "products" becomes "products-default"; a null name gives "null-default", because string
    // concatenation turns null into "null".
    return collectionName + DEFAULT_PIPELINE_SUFFIX;
  }
}
