package com.melralix.ui.domain;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Labeled item interface
 */
public interface LabelItem extends Serializable {

	/**
	 * Clear values 
	 */
	public void clear();

	/**
	 * Copy values from another item
	 * @param obj
	 */
	public void copy(Object obj);
	
	public String getId();
	public void setId(String val);
	/**
	 * Implementations must provide a public clone returning LabelItem.
	 */
	public LabelItem clone();
	public String getType();
	public void setType(String val);
	public Object getData();
	public void setData(Object val);
	public String getLabel();
	public void setLabel(String val);
	public String getLabelId();
	public String getTitle();
	public String getIcon();
	public void setIcon(String icon);
	public Map<String, String> getParams();
	public void setParams(Map<String, String> val);
	public String getParam(String name);
	/**
	 * Declares a checked encoding exception that every caller must handle.
	 */
	public String getParam(String name, String val) throws UnsupportedEncodingException;
	public void setParam(String name, String val);

	/**
	 * Returns item state 
	 * return One of LabelItemBase.STATE_xxx values
	 */
	public int getState();
	
	/**
	 * Sets an item state 
	 * @param val  One of LabelItemBase.STATE_xxx values
	 */
	public void setState(int val);
}
