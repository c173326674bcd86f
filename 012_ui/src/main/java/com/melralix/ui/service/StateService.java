package com.melralix.ui.service;

import java.util.List;

/**
 * Service for providing a list of state abbreviation as a list.
 *
 */
public interface StateService {
	
	/**
	 * Get states list.
	 * 
	 * @return
	 */
	public List<String> getSates();
	
	/**
	 * Set states list to service.
	 * 
	 * @param states
	 */
	public void setStates(List<String> states);
}
