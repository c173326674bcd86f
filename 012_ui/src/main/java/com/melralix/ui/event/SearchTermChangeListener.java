/*
 * JSF value-change listener that starts a search when the new value is a non-empty string. It
 * resolves the exaSearch controller through FacesContextHelper and calls its onSearch with null;
 * nulls, non-strings and empty strings are ignored.
 */
package com.melralix.ui.event;

import com.melralix.ui.control.xml.XmlSearchController;
import com.melralix.ui.util.FacesContextHelper;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.PhaseId;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;

import org.apache.commons.lang.StringUtils;

public class SearchTermChangeListener implements ValueChangeListener
{
	public SearchTermChangeListener()
	{}

	public void processValueChange(ValueChangeEvent event) throws AbortProcessingException
	{
		//kick off a search whenever the search terms change		
		Object term = event.getNewValue();
		if(term != null && term instanceof String)
		{
			String search_term = (String)term;
			if(StringUtils.isNotEmpty(search_term))
			{
				// If the expression resolves to nothing, no search runs and no error is raised.
				XmlSearchController xsc = (XmlSearchController)FacesContextHelper.getComponent("#{exaSearch}", XmlSearchController.class);
				if(xsc != null)
					xsc.onSearch(null);
			}
		}
	}

	public PhaseId getPhaseId()
	{
		return PhaseId.ANY_PHASE;
	}
        
}
