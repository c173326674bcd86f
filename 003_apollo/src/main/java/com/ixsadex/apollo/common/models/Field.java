package com.ixsadex.apollo.common.models;

/**
 * A schema field of a collection (a type named by the schema client interface).
 */
public class Field {
}
