/*
 * Pairs a User with the Settings in effect for them. Both start null and are set independently
 * through plain accessors.
 */
package com.melralix.ui.domain;

import com.melralix.ui.domain.preference.Settings;

import java.io.Serializable;

public class Visit implements Serializable
{
	private User _user = null;
	private Settings _prefer = null;
	
	public User getUser() {
		return _user;
	}
	
	public void setUser(User user) {
		_user = user;
	}
	
	public Settings getPreference() {
		return _prefer;
	}
	
	public void setPreference(Settings prefer) {
		_prefer = prefer;
	}

}
