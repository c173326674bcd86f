package com.melralix.ui.service;

/**
 * Services for admin searches views. 
 */
public interface SearchFieldsAdminService {
	
	/**
	 * get search fields for admin views.
	 * 
	 * @return
	 */
	public String getSearchFields();
}
