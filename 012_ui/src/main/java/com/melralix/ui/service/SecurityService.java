package com.melralix.ui.service;

import com.melralix.ui.dat.IUserCoordinator;
import com.melralix.ui.domain.User;
import com.melralix.ui.domain.Visit;

import java.io.Serializable;

/**
 * Core service for security.
 * 
 */
public interface SecurityService extends Serializable{
	
	/**
	 * Store current visit session.
	 * 
	 * @param newValue
	 */
	public void setVisit(Visit newValue);
	
	/**
	 * Get this user's visit info.
	 * 
	 * @return
	 */
	public Visit getVisit();
	
	/**
	 * Returns the current user
	 * 
	 * @return
	 */
	public User getUser();
	
	/**
	 * Get user coordinator to retrieve user related information.
	 * 
	 * @return
	 */
	public IUserCoordinator getUserCoordinator();
	
	/**
	 * set user coordinator
	 * @param newCoordinator
	 */
	public void setUserCoordinator(IUserCoordinator newCoordinator);
	
	/**
	 * Check a user's permission to see a component.
	 * 
	 * @param cmp
	 * @return
	 */
	public int checkSeeCredentials(Object cmp);
	
	/**
	 * Check a user's permission to see a specific content.
	 * 
	 * @param content
	 * @return
	 */
	public boolean checkSeeContentCredentials(Object content);
}
