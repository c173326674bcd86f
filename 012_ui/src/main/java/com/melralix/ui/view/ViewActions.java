/*
 * Holds which actions a view offers as a bit mask with one hex digit per action. The mask is
 * loaded from and saved to the application-scoped options coordinator as base-16 text keyed by a
 * parameter name. Setting a non-empty view type loads that type's mask and rebuilds the list of
 * selected action strings. The boolean getters and setters read and toggle single bits of that
 * same mask.
 */
package com.melralix.ui.view;

import com.melralix.ui.dat.OptionsCoordinator;
import com.melralix.ui.domain.Actions;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

public class ViewActions implements Actions
{
	//-------------------------------------------------------------------------------------------
	public static final long ACTION_ALL = 0x1111;
	/**
	 * Each flag has its own hex digit, so a mask written in base 16 reads as a run of 0s and 1s;
	 * ACTION_ALL sets all four.
	 */
	public static final long ACTION_PREVIEW = 0x0001;
	public static final long ACTION_DOWNLOAD= 0x0010;
	public static final long ACTION_PROFILE = 0x0100; 
	public static final long ACTION_EMAILTOSOMEONE = 0x1000;

	public static final String ACTION_PREVIEW_STRING = "Preview";
	public static final String ACTION_DOWNLOAD_STRING = "Download";
	public static final String ACTION_PROFILE_STRING = "Profile";
	public static final String ACTION_EMAILTOSOMEONE_STRING = "EmailToSomeone";
	

	//-------------------------------------------------------------------------------------------
	public static long getAvailableActions(String paramName){
		// The coordinator lookup sits outside the try, but its use is inside it, so any exception
		// thrown while reading the parameter falls to the catch below.
		OptionsCoordinator options = 
			  (OptionsCoordinator)FacesContextHelper.getComponent("#{applicationScope.optCoordinator}", OptionsCoordinator.class);
		long actions = 0;
		
		try {
			String temp = options.getParameterString(paramName, true);
			// The stored text is parsed in base 16, so "1010" becomes 0x1010, which is download
			// plus email. A null, empty or non-digit value leaves the mask at 0. A digit string
			// too long for a long throws and yields ACTION_ALL.
			if(StringUtils.isNotEmpty(temp) && StringUtils.isNumeric(temp))
				actions = Long.parseLong(temp, 16);
		}
		catch (Exception ex) {
			//on error, just return maximum actions
			actions = ViewActions.ACTION_ALL;
		}
		return actions;
	}	
	public static void saveActions(long actions, String paramName){
		
		OptionsCoordinator options = 
			  (OptionsCoordinator)FacesContextHelper.getComponent("#{applicationScope.optCoordinator}", OptionsCoordinator.class);

	    //store actions as a hex string
		try {
			// This is the inverse of getAvailableActions: 0x0101 is stored as "101" and read back
			// as 0x101.
			options.setParameterString(paramName, Long.toString(actions, 16), true);
		}
		catch (Exception ex) {
			// Failures are reported through Logger and not rethrown, so the caller cannot tell the
			// save failed.
			Logger.reportError(FacesContext.getCurrentInstance(), ex.getMessage(), ex.getMessage(), ex);
		}
	}

	//-------------------------------------------------------------------------------------------
	private String _viewType;
	public String getViewType() {
		return _viewType;
	}
	public void setViewType(String viewType) {
		_viewType = viewType;
		// A null or empty type only stores the name; any other type replaces the current mask and
		// selection with that type's saved mask.
		if(StringUtils.isNotEmpty(viewType))
			updateActions(getAvailableActions(viewType));
	}
	
	/**
	 * Bit mask of the ACTION_ flags; the isShown and setShown pairs below read and edit it
	 * directly.
	 */
	private long _actions = 0;
	private List<SelectItem> _viewActions;
	/**
	 * Action strings derived from the mask by updateActions; this stays null until a non-zero mask
	 * is first applied.
	 */
	private List<String> _selectedViewActions = null;

	public void clear(){
		// Only the offered items are dropped; the mask and the selection are left unchanged.
		if(_viewActions != null){
			_viewActions.clear();
			_viewActions = null;
		}
	}
	
	public List<SelectItem> getViewActions() {
		return _viewActions;
	}
	public void setViewActions(List<SelectItem> viewActions) {
		_viewActions = viewActions;
	}
	public List<String> getSelectedViewActions() {
		return _selectedViewActions;
	}
	public void setSelectedViewActions(List<String> selectedViewActions) {
		_selectedViewActions = selectedViewActions;
	}
	public long getActions() {
		return _actions;
	}
	public void setActions(long actions) {
		_actions = actions;
	}
	
	public void updateActions(long actions)
	{
		// The old selection is emptied in place, so any caller holding this list sees it change.
		if(_selectedViewActions != null)
			_selectedViewActions.clear();
	
		setActions(actions);
		
		// A zero mask leaves the selection empty, or null if it was never created.
		if(_actions != 0)
		{
			if(_selectedViewActions == null)
				_selectedViewActions = new ArrayList<String>();
			
			// Strings are added in the fixed order Download, Preview, EmailToSomeone; the profile
			// flag gets no entry.
			if(isShownDownload())
				_selectedViewActions.add(ACTION_DOWNLOAD_STRING);
			if(isShownPreview())
				_selectedViewActions.add(ACTION_PREVIEW_STRING);
			if(isShownEmailToSomeone())
				_selectedViewActions.add(ACTION_EMAILTOSOMEONE_STRING);
		}
	}
	
	public boolean isShownPreview(){
		return (_actions & ACTION_PREVIEW) == ACTION_PREVIEW; 
	}
	public void setShownPreview(boolean val){
		// Clearing the bit first means the same code path handles both true and false.
		_actions &= ~ACTION_PREVIEW;
		if(val) _actions |= ACTION_PREVIEW; 
	}
	
	public boolean isShownDownload(){
		return (_actions & ACTION_DOWNLOAD) == ACTION_DOWNLOAD; 
	}
	public void setShownDownload(boolean val){
		_actions &= ~ACTION_DOWNLOAD;
		if(val) _actions |= ACTION_DOWNLOAD; 
	}

	public boolean isShownEmailToSomeone(){
		return (_actions & ACTION_EMAILTOSOMEONE) == ACTION_EMAILTOSOMEONE; 
	}
	public void setShownEmailToSomeone(boolean val){
		_actions &= ~ACTION_EMAILTOSOMEONE;
		if(val) _actions |= ACTION_EMAILTOSOMEONE; 
	}
}
