/*
 * Holds three strings, filter, text and param, on top of ItemBase; each starts as an empty string
 * rather than null and has a plain getter and setter.
 */
package com.melralix.ui.domain;

public class SearchFilterItem extends ItemBase {
	private String _filter = "";
	private String _text = "";
	private String _param = "";

	public String getFilter() { return _filter; }
	public void setFilter(String filter) { _filter = filter; }
	public String getText() { return _text; }
	public void setText(String text) { _text = text; }
	public String getParam() { return _param; }
	public void setParam(String param) { _param = param; }
}
