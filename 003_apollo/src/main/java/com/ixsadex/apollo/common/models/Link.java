package com.ixsadex.apollo.common.models;

/**
 * A link between items (a type named by the client interfaces).
 */
public class Link {
}
