package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.ItemBase;
import com.melralix.ui.domain.StructuredDocumentBase;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Builds a flat document from XML. Among the given elements, the one whose name attribute equals
 * the root name has its SearchFieldCategory children stored as items keyed by their name.
 */
public class XMLSingleLevelDocument extends StructuredDocumentBase {
	private String _rootName = null;

	public XMLSingleLevelDocument(String rootName) {
		setRootName(rootName);
	}

	public void setRootName(String val) {
		_rootName = val;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean createElements(List<Element> elems) throws JDOMException {
		for (Element elm : elems) {
			// Every element needs a name attribute for this comparison, and a repeated child name
			// replaces the earlier item.
			if (elm.getAttributeValue("name").equals(_rootName)) {
				XPath xpath = XPath.newInstance("SearchFieldCategory");
				List<Element> lst = xpath.selectNodes(elm);
				for (Element sub_elm : lst) {
					_elems.put(sub_elm.getAttributeValue("name"),
							new ItemBase(sub_elm.getAttributeValue("name")));
				}
			}
		}
		// Counts items already present before this call as well, so a non-empty map gives true
		// even if nothing new matched.
		return _elems.size() > 0;
	}

	@Override
	public List<Object> getElements() {
		Collection<Object> entries = _elems.values();
		if (entries == null) {
			return null;
		}
		List<Object> elms = new LinkedList<Object>();
		elms.addAll(entries);
		return elms;
	}
}
