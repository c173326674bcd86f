/*
 * Event whose source is expected to be the SecurityService; getSecurityService returns it cast, or
 * null for any other source.
 */
package com.melralix.ui.event;

import com.melralix.ui.service.SecurityService;

import java.util.EventObject;

public class LoginEvent extends EventObject
{
	/**
	 * @param source	the security service
	 */
	public LoginEvent(Object source)
	{
		super(source);
	}
	
	public SecurityService getSecurityService()
	{
		Object obj = getSource();
		if(obj != null && obj instanceof SecurityService)
			return (SecurityService)obj;
		
		return null;
	}
	
}
