package com.melralix.common.conf;

import java.util.Properties;

/**
 * This FilterConfig class provides a wrapper around the filter XML configuration
 * object.
 */

public class FilterConfig extends Properties {

	/**
	 * Taken from the filter's class attribute. The filter's named properties are the inherited
	 * Properties entries.
	 */
	public final String className;

	/**
	 * Constructor for FilterConfig class.
	 * @param className The class of filter.
	 */
	public FilterConfig(String className) {

		this.className = className;

	}
}
