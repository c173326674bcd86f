package com.ixsadex.apollo.common.models;

/**
 * A dynamic schema field of a collection (a type named by the schema client interface).
 */
public class DynamicField {
}
