package com.ixsadex.apollo.common.recommendation;

/**
 * A recommended query (a type named by the recommendation client interface).
 */
public class QueryResult {
}
