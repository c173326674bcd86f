/*
 * Holds the recommend API path, the names of four recommendation kinds and an UNKNOWN_TITLE
 * string.
 */
package com.ixsadex.apollo.common;

public class RecommenderConstants
{

  public static final String API_PATH = "/recommend";

  public static final String RECOMMENDER_ITEMS_QUERY = "itemsForQuery";

  public static final String RECOMMENDER_QUERIES_ITEM = "queriesForItem";

  public static final String RECOMMENDER_ITEMS_ITEM = "itemsForItem";

  public static final String RECOMMENDER_RELATED_ITEMS = "relatedItems";

  public static final String UNKNOWN_TITLE = "Unknown Title";
}
