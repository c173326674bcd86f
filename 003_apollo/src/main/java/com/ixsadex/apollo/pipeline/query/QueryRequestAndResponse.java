package com.ixsadex.apollo.pipeline.query;

/**
 * A query stage test result (a type named by the query stage client interface).
 */
public class QueryRequestAndResponse {
}
