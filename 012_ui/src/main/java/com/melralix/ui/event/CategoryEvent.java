/*
 * Event whose source is expected to be a CategoryMgr; listeners reach the manager and its selected
 * categories through it, and get null when the source is any other type.
 */
package com.melralix.ui.event;

import com.melralix.ui.domain.CategoryMgr;

import java.util.EventObject;

public class CategoryEvent extends EventObject
{
	/**
	 * @param source	the category manager
	 */
	public CategoryEvent(Object source)
	{
		super(source);
	}
	
	/** get the associated category manager */
	public CategoryMgr getCategoryManager()
	{
		Object obj = getSource();
		// A source of another type yields null here instead of a ClassCastException.
		if(obj != null && obj instanceof CategoryMgr)
			return (CategoryMgr)obj;
		
		return null;
	}

	public String[] getSelectedCategories()
	{
		// A null result may mean the source was not a CategoryMgr.
		CategoryMgr catmgr = getCategoryManager();
		if(catmgr == null)
			return null;
		
		return catmgr.getSelectedCategories();
	}
	
}
