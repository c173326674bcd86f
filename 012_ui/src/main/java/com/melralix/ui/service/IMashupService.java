/*
 * Contract for a serializable mashup: identity and configuration strings are set together through
 * setInfo, handleRequest returns a string, handleMashup reports success, and isNotEmpty tells
 * whether anything is held.
 */
package com.melralix.ui.service;

import java.io.Serializable;

public interface IMashupService extends Serializable {
	public int getId();
	public String getName();
	public String getServers();
	public String getType();
	public String getParams();
	public void setInfo(int id, String strName, String strServer, String strType, String strParams);
	public void setParams(String strParams);

	public String handleRequest(Object ... params);
	public boolean handleMashup(Object ... params);

	public boolean isNotEmpty();
}
