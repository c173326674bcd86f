/*
 * Builds a CATIA assembly document. createElements stores an SG3Assy under each element's trimmed
 * Name and skips nameless elements. getTreeCategories roots a tree at data element 0, whose node
 * then expands the whole assembly.
 */
package com.melralix.ui.domain.xml.xd;

import com.melralix.ui.domain.StructuredDocumentBase;
import com.melralix.ui.faces.ui.model.tree.TreeDocument;
import com.melralix.ui.faces.ui.model.tree.TreeDocumentBase;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Catia assembly data document object.
 *
 */
public class CatiaStructuredDocument extends StructuredDocumentBase {

	public CatiaStructuredDocument() {
		super();
	}

	@Override
	public boolean createElements(List<Element> elems) throws JDOMException {
		Iterator<Element> it = elems.iterator();
		while (it.hasNext()) {
			Element elm = it.next();
			String name = SG3Elem.getName(elm);
			if (name != null) {
				name = name.trim();
			}
			if (StringUtils.isNotEmpty(name)) {
				SG3Assy assy = new SG3Assy(elm);
				_elems.put(name, assy);
			}
		}
		return _elems.size() > 0;
	}
	
	public TreeDocument getTreeCategories() {
		SG3Assy assy = (SG3Assy)getDataElement(0);
		// No tree is built when getDataElement(0) returns nothing.
		if (assy == null) {
			return null;
		}
		CatiaTreeNode root = new CatiaTreeNode();
		// setData expands the full subtree recursively, so one call populates the whole tree.
		root.setData(assy);

		TreeDocument tree = new TreeDocumentBase();
		tree.setRoot(root);
		return tree;
	}
}
