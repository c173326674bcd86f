package com.ixsadex.apollo.common;

@SuppressWarnings("javadoc")
public class CollectionConstants
{

  /**
   * The service name has no slash; API_PATH and the store path share the string "/collections".
   */
  public static final String SERVICE_NAME = "collections";

  public static final String API_PATH = "/collections";

  public static final String DEFAULT_REQUEST_HANDLER = "select";

  public static final String ZK_COLLECTION_PATH = "/collections";

  /**
   * The {collection} placeholder expands to, for example, "/collections/products".
   */
  public static final String ZK_COLLECTION_URI_TEMPLATE = ZK_COLLECTION_PATH + "/{collection}";

  public static final String STOPWORDS_SERVICE_NAME = "stopwords"; // API name for stopwords service

  public static final String STOPWORDS_API_PATH = "/stopwords"; // API path for collection service

  public static final String SYNONYMS_SERVICE_NAME = "synonyms"; // API name for synonyms service

  public static final String SYNONYMS_API_PATH = "/synonyms"; // API path for collection service

  /**
   * Both default profile names are "default".
   */
  public static final String DEFAULT_QUERY_PROFILE = "default";

  public static final String DEFAULT_INDEX_PROFILE = "default";

}
