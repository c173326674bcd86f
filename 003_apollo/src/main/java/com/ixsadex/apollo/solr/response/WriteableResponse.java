package com.ixsadex.apollo.solr.response;

/**
 * A query response (a type named by the query client interfaces).
 */
public class WriteableResponse {
}
