/*
 * Parses a category element and, recursively, its nested Category elements into a map keyed by
 * title, so a repeated title keeps only the last one. A category becomes stated when any child has
 * a state other than 0 or is itself stated, and this propagates up the tree.
 */
package com.melralix.ui.domain.xml.exa;

import com.melralix.ui.domain.xml.XMLCategory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class ExaCategory extends XMLCategory {
	
	public ExaCategory()
	{
		super();
	}
	
	public void parse(Element elm)
		throws JDOMException
	{
		// call super implementation
		super.parse(elm);
		
		XPath xpath = XPath.newInstance("Category");
		List<Element> elems = xpath.selectNodes(elm);
		if(elems!=null) {
			Iterator<Element> it = elems.iterator();
			while(it.hasNext()) {
				Element cat_elm = it.next();
				XMLCategory cat = new ExaCategory();
				cat.parse(cat_elm);
				String title = cat_elm.getAttributeValue("title");

				// add to categories
				if(_categories==null)
					_categories = new HashMap();
				_categories.put(title, cat);

				// check if actually stated
				if(cat_elm.getAttributeValue("state").equals("0") && !cat.isStated())
					continue;
				setStated(true);
			}
		}
	}
}
