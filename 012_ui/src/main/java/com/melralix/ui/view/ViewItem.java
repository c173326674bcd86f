/*
 * Serializable pair of a thumbnail string and a title; the no-argument constructor leaves both
 * null so the setters can fill them in.
 */
package com.melralix.ui.view;

import java.io.Serializable;

public class ViewItem implements Serializable{
	private static final long serialVersionUID = -2415947566513589692L;
	private String _thumbnail;
	private String _title;
	public ViewItem() {}
	public ViewItem(String thumbnail, String title) {
		_thumbnail = thumbnail;
		_title = title;
	}
	public String getThumbnail() {
		return _thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		_thumbnail = thumbnail;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

}
