package com.ixsadex.apollo.common.reports;

/**
 * A report bucket (a type named by the report client interface).
 */
public class Bucket {
}
