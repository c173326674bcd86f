/*
 * Provides a leaf category that holds only a name attribute, along with the XPath element names
 * used by assembly parsing and a helper that reads an element's Name child.
 */
package com.melralix.ui.domain.xml.xd;

import com.melralix.ui.domain.CategoryBase;

import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class SG3Elem extends CategoryBase {

	private final static String NAME = "Name";
	
	public final static String PATH_RELATIVE = "SG3Assy"; 
	public final static String PATH_ABSOLUTE = "/SG3Assy"; 

	public static final String SG3PARTINSTANCE = "SG3PartInstance";

	/**
	 * Returns the trimmed text of the single Name child, or "" when there are none or several.
	 */
	public static String getName(Element elm) throws JDOMException {
		XPath xpath = XPath.newInstance(NAME);
		List<Element> child = xpath.selectNodes(elm);
		if (child != null && child.size() == 1) {
			String name = child.get(0).getValue();
			if (name != null) {
				name = name.trim();
			}
			return name;
		}
		return "";
	}
	
	public SG3Elem(String name) {
		_attrs.put("name", name);
	}

}
