/*
 * Serializable item with id, name, type and description; ItemList looks items up by name and by
 * id.
 */
package com.melralix.ui.domain;

import java.io.Serializable;

/**
 * Item interface
 * 
 */
public interface Item extends Serializable {

	public String getId();
	public void setId(String val);
	public String getName();
	public void setName(String val);
	public String getType();
	public void setType(String val);
	public String getDesc();
	public void setDesc(String val);

}
