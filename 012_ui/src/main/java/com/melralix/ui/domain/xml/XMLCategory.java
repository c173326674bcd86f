/*
 * Represents a category read from an XML element, with its stated flag and attributes taken from
 * the element and its count taken from the count attribute.
 */
package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.CategoryBase;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

public class XMLCategory extends CategoryBase {

	/**
	 * state counts as set unless it is missing, empty or "0". Attributes are copied only when
	 * _attrs already exists, and later copies overwrite earlier ones of the same name.
	 */
	public void parse(Element elm) throws JDOMException {
		String stated = elm.getAttributeValue("state");
		setStated(StringUtils.isNotEmpty(stated) && !stated.equals("0"));
		List<Attribute> temp = elm.getAttributes();
		if (_attrs != null) {
			Iterator<Attribute> it = temp.iterator();
			while (it.hasNext()) {
				Attribute attr = it.next();
				_attrs.put(attr.getName(), attr.getValue());
			}
		} 
	}

	/**
	 * A missing count gives 0. A value that is not a number makes parseInt throw
	 * NumberFormatException.
	 */
	@Override
	public int getCount() {
		String cnt = getAttribute("count");
		if (cnt == null) {
			return 0;
		} 
		return Integer.parseInt(cnt);
	}
}
