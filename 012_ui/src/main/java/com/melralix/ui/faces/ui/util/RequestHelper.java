/*
 * Contract for request access used by views: bind the servlet pair first, then read single,
 * integer or all parameters, or obtain a link to the current page.
 */
package com.melralix.ui.faces.ui.util;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface RequestHelper extends Serializable{

	void setServlets(ServletRequest req, ServletResponse res);

	Href getHref();

	public Href getHref(boolean parameterized) ;

	String getParameter(String key);

	Integer getIntParameter(String key);

	@SuppressWarnings("unchecked")
	public Map getParameterMap();

}
