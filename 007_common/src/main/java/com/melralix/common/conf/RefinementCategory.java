/*
 * Holds a refinement name, mapped field and type; from and to start null, and the two-argument
 * constructor leaves mapField null.
 */
package com.melralix.common.conf;

public class RefinementCategory {

	public String name;
	public String mapField;
	public String type;
	public String from = null;
	public String to = null;

	public RefinementCategory(String name, String mapField, String type) {

		this(name, type);
		this.mapField = mapField;
	}

	public RefinementCategory(String name, String type) {

		this.name = name;
		this.type = type;
	}
}
