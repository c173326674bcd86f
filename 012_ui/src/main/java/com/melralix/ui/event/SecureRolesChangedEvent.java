/*
 * Event carrying a map of role values; getRoleValue looks a key up in that map, so the map passed
 * in must not be null.
 */
package com.melralix.ui.event;

import java.util.EventObject;
import java.util.Map;

public class SecureRolesChangedEvent extends EventObject
{
	private Map<String, Object> _params = null;
	
	public SecureRolesChangedEvent(Object source, Map<String, Object> params)
	{
		super(source);
		_params = params;
	}

	public Map<String, Object> getParams()
	{
		return _params;
	}
	
	public Object getRoleValue(String key)
	{
		return _params.get(key);
	}
	
}
