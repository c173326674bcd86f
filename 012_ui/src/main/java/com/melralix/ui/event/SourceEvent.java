/*
 * Event whose source is expected to be a SourceMgr. The selected sources are read from that
 * manager, either as Category objects or as one string.
 */
package com.melralix.ui.event;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.SourceMgr;

import java.util.EventObject;

public class SourceEvent extends EventObject
{
	/**
	 * @param source	the source manager
	 */
	public SourceEvent(Object source)
	{
		super(source);
	}
	
	/** get the associated source manager */
	public SourceMgr getSourceManager()
	{
		Object obj = getSource();
		if(obj != null && obj instanceof SourceMgr)
			return (SourceMgr)obj;
		
		return null;
	}
	
	public Category[] getSelectedSources()
	{
		// Both selection getters return null when the source is not a SourceMgr, so a null here
		// does not mean the manager itself returned null.
		SourceMgr srcmgr = getSourceManager();
		if(srcmgr == null)
			return null;
		
		return srcmgr.getSelectedSources();
	}

	public String getSelectedSourcesString() {
		SourceMgr srcmgr = getSourceManager();
		if(srcmgr == null)
			return null;

		return srcmgr.getSelectedSourcesString();
	}
}
