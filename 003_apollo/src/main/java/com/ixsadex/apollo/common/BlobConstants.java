/*
 * Holds the blob store's configuration keys, each built on CONFIG_SUBSET, together with their
 * defaults.
 */
package com.ixsadex.apollo.common;

public class BlobConstants
{

  public static final String NAME = "blobs";

  public static final String API_PATH = "/blobs";

  public static final String CONFIG_SUBSET = "com.ixsadex.apollo.blobs";

  /**
   * For example, this key resolves to com.ixsadex.apollo.blobs.buffer.size.bytes.
   */
  public static final String BUFFER_SIZE = CONFIG_SUBSET + ".buffer.size.bytes";

  public static final String MAX_SIZE = CONFIG_SUBSET + ".max.size.bytes";

  public static final String SOLR_COLLECTION = CONFIG_SUBSET + ".solr.collection";

  public static final String READ_BATCH_SIZE = CONFIG_SUBSET + ".solr.read.batch.size";

  public static final String CLEANUP_INTERVAL = CONFIG_SUBSET + ".solr.cleanup.interval.ms";

  public static final int DEFAULT_BUFFER_SIZE = 16 * 1024 * 1024;

  /**
   * 1024^3 = 1,073,741,824 bytes still fits in an int, whose maximum is 2,147,483,647; doubling it
   * would overflow.
   */
  public static final int DEFAULT_MAX_SIZE = 1024 * 1024 * 1024;

  public static final String DEFAULT_COLLECTION = "system_blobs";

  public static final int DEFAULT_READ_BATCH_SIZE = 10;

  /**
   * 300000 ms is five minutes, which matches the .ms suffix on CLEANUP_INTERVAL.
   */
  public static final int DEFAULT_CLEANUP_INTERVAL = 300000;

}
