/*
 * Declares the contract for a serializable document that holds ordered data elements and named
 * attributes, can be built from JDOM elements, carries a version, and can have its content
 * permissions updated through a security service.
 */
package com.melralix.ui.domain;

import com.melralix.ui.service.CredentialsChecking;
import com.melralix.ui.service.SecurityService;

import java.io.Serializable;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public interface StructuredDocument extends Serializable, CredentialsChecking
{
	public void clear();

	public String getVersion();

	public void setVersion(String ver);

	public String getStringAttribute(String name);

	public Object getAttribute(String name);

	public void setAttribute(String name, Object val);

	public Object getDataElement(int idx);

	public boolean isNotEmpty();

	public List<Object> getElements();

	public boolean createElements(List<Element> elems) throws JDOMException;

	public void updateContentPermissions(SecurityService sec);
	
	public void setAdditionalParams(Object... params);
}
