/*
 * Declares one operation that turns an entity into a preview string.
 */
package com.melralix.ui.service;

public interface PreviewService {
	
	public String preview(Object entity);
}
