package com.melralix.ui.service.http;

import com.melralix.ui.dat.IPreferenceCoordinator;

/**
 * Core service for making http request according to the given parameter.
 * 
 */
public interface HttpRequestService extends BaseService {
	
	/**
	 * Set method name.
	 * 
	 * @param method
	 */
	public void setMethod(String method);
	
	/**
	 * Get method name.
	 * 
	 * @return
	 */
	public String getMethod();
	
	/**
	 * Set contentType.
	 * 
	 * @param contentType
	 */
	public void setContentType(String contentType);
	
	/**
	 * Get contentType.
	 * 
	 * @return
	 */
	public String getContentType();
	
	/**
	 * Set link address.
	 * 
	 * @param linkAddress
	 */
	public void setLinkAddress(String linkAddress);
	
	/**
	 * Get link address.
	 * 
	 * @return
	 */
	public String getLinkAddress();
	
	/**
	 * Add name/value to parameters map.
	 * 
	 * @param name
	 * @param value
	 */
	public String addParameter(String name, String value);
	
	/**
	 * get parameter by name.
	 * 
	 * @param name
	 * @return
	 */
	public String getParameter(String name);
	
	/**
	 * Get PreferenceCoordinator used by this object.
	 * 
	 * @return
	 */
	public IPreferenceCoordinator getPreferenceCoordinator();
	
	/**
	 * Set preference coordinator for accessing system level databases.
	 * 
	 * @param preferCoord
	 */
	public void setPreferenceCoordinator(IPreferenceCoordinator preferCoord);
}
