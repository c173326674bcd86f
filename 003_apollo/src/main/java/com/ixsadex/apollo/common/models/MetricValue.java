package com.ixsadex.apollo.common.models;

/**
 * A usage metric value (a type named by the usage client interface).
 */
public class MetricValue {
}
