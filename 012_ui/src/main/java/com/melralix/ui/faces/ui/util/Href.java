/*
 * Contract for a cloneable, serializable link made of a base URL, an optional anchor and a map
 * from parameter name to value arrays. The map can be replaced, merged or edited one name at a
 * time. The int overload of addParameter lets numeric values be added without boxing by the
 * caller.
 */
package com.melralix.ui.faces.ui.util;

import java.io.Serializable;
import java.util.Map;

public interface Href extends Cloneable, Serializable {

	void clear();

	boolean isParameterized();

	Object[] getParameter(String name);

	Href addParameter(String name, Object value);

	public void removeParameter(String name);

	public Href addParameter(String name, int value);

	public Map<String, Object[]> getParameterMap();

	public void setParameterMap(Map<String, Object[]> map);

	public void addParameterMap(Map<String, Object[]> params);

	public String getBaseUrl();

	public void setFullUrl(String url);

	public String getAnchor();

	public void setAnchor(String anchor);

	public Object clone();
}
