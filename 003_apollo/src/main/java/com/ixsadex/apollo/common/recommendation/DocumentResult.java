package com.ixsadex.apollo.common.recommendation;

/**
 * A recommended document (a type named by the recommendation client interface).
 */
public class DocumentResult {
}
