package com.melralix.ui.service;

/**
 * Thumbnail service which provides thumbnail image to display.
 * 
 */
public interface ThumbnailService {
	
	/**
	 * Returns the thumbnail to display for the given entity as a string.
	 */
	public String getThumbnail(Object entity);

}
