/*
 * Event whose source is expected to be a SearchContext; getSearchContext returns it cast, or null
 * when the source has another type.
 */
package com.melralix.ui.event;

import com.melralix.ui.domain.SearchContext;

import java.util.EventObject;

public class SearchContextEvent extends EventObject
{
	public SearchContextEvent(Object source)
	{
		super(source);
	}
	
	public SearchContext getSearchContext()
	{
		Object obj = getSource();
		if(obj != null && obj instanceof SearchContext)
			return (SearchContext)obj;
		return null;
	}
	
}
