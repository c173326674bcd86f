/*
 * Abstract mashup base that stores the id, name, servers, type and parameter strings and builds a
 * mashup from a class name. Subclasses supply handleRequest, handleMashup and isNotEmpty.
 */
package com.melralix.ui.service;

public abstract class MashupBaseService implements IMashupService {

	private static final long serialVersionUID = 1L;
	
	public static String MASHUP_TYPE_REL = "REL";
	public static String MASHUP_TYPE_COMPOSEDOF = "COMPOSEDOF";
	public static String MASHUP_TYPE_WHEREUSED = "WHEREUSED";

	private int 	_id;
	private String 	_name;
	private String 	_servers;
	private String 	_type;
	private String 	_params;

	public static IMashupService getInstance(String strName) throws ClassNotFoundException,
																	InstantiationException,
																	IllegalAccessException {
		// Loads the named class and calls its no-argument constructor; the class must implement
		// IMashupService, or the cast throws ClassCastException.
		return (IMashupService)Class.forName(strName).newInstance();
	}
	/**
	 * Overwrites all five fields at once, while setParams changes only the parameter string.
	 */
	public void setInfo (int id, String strName, String strServers, String strType, String strParams) {
		_id = id;
		_name = strName;
		_servers = strServers;
		_type = strType;
		_params = strParams;
	}
	public int getId() {
		return _id;
	}
	public String getName() {
		return _name;
	}
	public String getServers() {
		return _servers;
	}
	public String getType() {
		return _type;
	}
	public String getParams() {
		return _params;
	}
	public void setParams(String strParams) {
		_params = strParams;
	}

}
