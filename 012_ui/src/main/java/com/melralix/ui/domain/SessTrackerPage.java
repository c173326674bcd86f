/*
 * Holds one visited URI of a session tracker with its login, first and last access dates and hit
 * count. SessTracker sets the public fields directly, and the getters format the dates through
 * CalendarHelper and show "no login info" for an empty login.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.CalendarHelper;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class SessTrackerPage 
{
	public String uri;
	public String login; // assign login when user logged in
	public Date firstAccessed;
	public Date lastAccessed;
	public int count;
	
	public SessTrackerPage() { }
	
	public String getUri() { return uri; }
	public String getFirstAccessed() { return CalendarHelper.getAsString(firstAccessed); }
	public String getLastAccessed() { return CalendarHelper.getAsString(lastAccessed); }
	public int getCount() { return count; }
	public String getLogin() { 
		if ( StringUtils.isEmpty(login) ) return "no login info";
		return login; 
	}
}
