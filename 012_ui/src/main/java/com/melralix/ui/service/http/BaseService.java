package com.melralix.ui.service.http;

import com.melralix.ui.service.SecurityService;

import java.io.IOException;
import java.io.Serializable;

/**
 * Base Technical component which is to generate http request(GET/POST) according to the setting.
 */
public interface BaseService extends Serializable{
	
	/**
	 * Get result of GET request.
	 * 
	 * @return response string.
	 * @throws IOException
	 */
	public String request()throws IOException;
	
	/**
	 * Post given parameter through POST method.
	 * 
	 * @throws IOException
	 */
	public String request(String param) throws IOException;
	
	/**
	 * Get the current SecurityService used by this object.
	 * 
	 * @return
	 */
	public SecurityService getSecurityService();
	
	/**
	 * Set the security service which manages visit and user.
	 * 
	 * @param service
	 */
	public void setSecurityService(SecurityService service);
}
