package com.ixsadex.apollo.rest.providers;

/**
 * Provider slot of the Jersey client for query responses; the response types it would carry
 * (WriteableResponse) have no members in this code base, so it handles nothing yet.
 */
public class XMLResponseMessageBodyProvider {
}
