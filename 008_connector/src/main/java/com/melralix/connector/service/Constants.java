/*
 * Shared log message texts; the undefined data-source message has a {0} placeholder for the data
 * source name.
 */
package com.melralix.connector.service;

public class Constants {
    public static final String LOGGING_METADATA_NODATASOURCE       = "There is no data source metadata field!";
    public static final String LOGGING_DATASOURCE_NOTDEFINED = "The {0} data source is not defined in the data source configuration.";
    
}
