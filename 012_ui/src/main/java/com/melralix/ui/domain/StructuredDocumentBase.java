/*
 * Provides a base StructuredDocument that keeps elements in insertion order and attributes in a
 * hash map. The JDOM, element-list and security operations all throw UnsupportedOperationException
 * with a localized message.
 */
package com.melralix.ui.domain;

import com.melralix.ui.service.SecurityService;
import com.melralix.ui.util.Info;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.JDOMException;

public class StructuredDocumentBase implements StructuredDocument
{
	protected Map<String, Object> _elems = new LinkedHashMap<String, Object>();
	protected Map<String, Object> _attrs = new HashMap<String, Object>();
	protected String _ver = "";

	/**
	 * Clears both maps and drops them, so any later use of this object throws
	 * NullPointerException.
	 */
	public void destroy() throws Exception
	{
		clear();
		_elems = null;
		_attrs = null;
	}

	public void clear()
	{
		_elems.clear();
		_attrs.clear();
	}

	public String getVersion()
	{
		return _ver;
	}

	public void setVersion(String ver)
	{
		_ver = ver;
	}

	public boolean isNotEmpty()
	{
		return (!_elems.isEmpty());
	}

	/**
	 * Only index 0 yields a value, the element inserted first; an index at or past the element
	 * count, or any other index, gives null.
	 */
	public Object getDataElement(int idx)
	{
		Set<Map.Entry<String, Object>> entries = _elems.entrySet();
		Iterator<Map.Entry<String, Object>> it = null;
		Map.Entry<String, Object> entry = null;

		if (entries.size() <= idx)
			return null;

		if (idx == 0)
		{
			it = entries.iterator();

			if (it.hasNext())
			{
				entry = it.next();

				return (entry.getValue());
			}
		}

		return null;
	}

	public Map<String, Object> getAttributes()
	{
		return _attrs;
	}

	/**
	 * Calls toString on the stored value, so the attribute must be present.
	 */
	public String getStringAttribute(String name)
	{
		return _attrs.get(name).toString();
	}

	public Object getAttribute(String name)
	{
		return _attrs.get(name);
	}

	public void setAttribute(String name, Object val)
	{
		_attrs.put(name, val);
	}

	public List<Object> getElements()
	{
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	public boolean createElements(List<Element> elems) throws JDOMException
	{
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	public void updateContentPermissions(SecurityService sec)
	{
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	public boolean checkSeeContentCredentials(SecurityService sec, Object user)
	{
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}
	
	/**
	 * Ignores every argument.
	 */
	public void setAdditionalParams(Object... params){}
}
