package com.melralix.connector.manager;

/**
 * Checked exception for connector configuration errors, for example a filter class that cannot be
 * created.
 */
public class ConfigException extends Exception {

	public ConfigException(String msg) {
		super(msg);
	}
}
