/*
 * Wraps one security source XML node, copying its name, type, primary and domain attributes into
 * public fields. It also copies the source, host, port, base, user and password attributes of its
 * Connection child. Only the node constructor loads them, once, and nothing here writes the fields
 * back to the node.
 */
package com.melralix.common.conf;

import org.apache.commons.configuration.HierarchicalConfiguration;

/**
 * This SecuritySource class provides a wrapper around the security source XML configuration
 * object.
 */
public class SecuritySource {

	private HierarchicalConfiguration _securitySourceConfig;
	public String name;
	public String type;
	public boolean primary;
	public String domain;
	public String source;
	public String host;
	public int port;
	public String base;
	public String user;
	public String password;

	public SecuritySource(HierarchicalConfiguration securitySourceConfig) {

		_securitySourceConfig = securitySourceConfig;
		update();
	}

	/**
	 * With both value constructors, fields not passed keep Java defaults, null and port 0, unlike
	 * the node constructor, which gives "" and -1.
	 */
	public SecuritySource(String name, String type, boolean primary) {

		this.name = name;
		this.type = type;
		this.primary = primary;
	}

	public SecuritySource(String name, String type, boolean primary, String host, int port, String base) {

		this.name = name;
		this.type = type;
		this.primary = primary;
		this.host = host;
		this.port = port;
		this.base = base;
	}

	private void reset() {

		name = "";
		type = "";
		primary = false;
		domain = "";
		source = "";
		host = "";
		// -1 marks a port absent from the node.
		port = -1;
		base = "";
		user = "";
		password = "";
	}

	private void update() {

		// Resetting first makes a null node, or any absent attribute, yield "", false or -1.
		reset();

		if (_securitySourceConfig != null) {

			name = _securitySourceConfig.containsKey("[@name]") ? _securitySourceConfig.getString("[@name]") : "";
			type = _securitySourceConfig.containsKey("[@type]") ? _securitySourceConfig.getString("[@type]") : "";
			primary = _securitySourceConfig.containsKey("[@primary]") ? _securitySourceConfig.getBoolean("[@primary]") : false;
			domain = _securitySourceConfig.containsKey("[@domain]") ? _securitySourceConfig.getString("[@domain]") : "";
			// Keys starting with Connection. address attributes of the Connection child element,
			// not of the source node itself.
			source = _securitySourceConfig.containsKey("Connection.[@source]") ? _securitySourceConfig.getString("Connection.[@source]") : "";
			host = _securitySourceConfig.containsKey("Connection.[@host]") ? _securitySourceConfig.getString("Connection.[@host]") : "";
			// getInt throws a conversion exception if the port attribute is not numeric.
			port = _securitySourceConfig.containsKey("Connection.[@port]") ? _securitySourceConfig.getInt("Connection.[@port]") : -1;
			base = _securitySourceConfig.containsKey("Connection.[@base]") ? _securitySourceConfig.getString("Connection.[@base]") : "";
			user = _securitySourceConfig.containsKey("Connection.[@user]") ? _securitySourceConfig.getString("Connection.[@user]") : "";
			password = _securitySourceConfig.containsKey("Connection.[@password]") ? _securitySourceConfig.getString("Connection.[@password]") : "";

		}
	}
}
