/*
 * Recursively parses an SG3Assy element: its name comes from the Name child, each nested SG3Assy
 * child becomes a sub-assembly in _categories, and each SG3PartInstance child becomes a name-only
 * SG3Elem in _parts. Both maps are keyed by name, stay null until their first named entry, and a
 * repeated name replaces the earlier entry.
 */
package com.melralix.ui.domain.xml.xd;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.CategoryBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class SG3Assy extends CategoryBase {
	
	public Map<String, Category> _parts = null;
	
	public SG3Assy(Element elm) throws JDOMException {
		_attrs.put("name", SG3Elem.getName(elm));
		
		XPath xpath = XPath.newInstance(SG3Elem.PATH_RELATIVE);
		List<Element> elems = xpath.selectNodes(elm);
		
		if (elems != null) {
			Iterator<Element> it = elems.iterator();
			while (it.hasNext()) {
				Element assy_elm = it.next();
				// The sub-assembly is parsed even when it has no name, but it is stored only when
				// named.
				SG3Assy assy = new SG3Assy(assy_elm);
				String name = SG3Elem.getName(assy_elm);
				if (StringUtils.isNotEmpty(name)) {
					if (_categories == null) {
						_categories = new HashMap<String, Category>();			
					}	
					_categories.put(name, assy);
				}
			}
		}
		
		xpath = XPath.newInstance(SG3Elem.SG3PARTINSTANCE);
		elems = xpath.selectNodes(elm);
		if (elems != null) {
			Iterator<Element> it = elems.iterator();
			while (it.hasNext()) {
				Element part_elm = it.next();
				String name = SG3Elem.getName(part_elm);
				if (StringUtils.isNotEmpty(name)) {
					if (_parts == null) {
						_parts = new HashMap<String, Category>();			
					}	
					_parts.put(name, new SG3Elem(name));
				}
			}
		}

	}

	public Map<String, Category> getParts() {
		return _parts;
	}

	@Override
	public int getCount() {
		// Counts sub-assemblies only, not parts; an assembly without any gives 0.
		if (_categories == null) {
			return 0;
		}
		return _categories.size();
	}
}
