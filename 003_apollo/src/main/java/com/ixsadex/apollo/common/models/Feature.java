package com.ixsadex.apollo.common.models;

/**
 * A collection feature (a type named by the introspection client interface).
 */
public class Feature {
}
