/*
 * Parses search response XML into XMLAnswer objects keyed by request ID, then exposes their hits
 * as raw XMLHit objects or as HitView wrappers. createElements finds each answer with the
 * root-path XPath and reads its key from the key attribute. It then runs generateContent,
 * updateContext and createCategories on each answer. The base updateContext throws, so subclasses
 * must override it. The tree, view-context and source helpers all read the first stored data
 * element.
 */
package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.domain.preference.exa.ExaSearchCriteria;
import com.melralix.ui.domain.xml.exa.ExaStructuredDocument;
import com.melralix.ui.faces.ui.model.tree.TreeDocument;
import com.melralix.ui.faces.ui.model.tree.TreeDocumentBase;
import com.melralix.ui.faces.ui.util.HrefBase;
import com.melralix.ui.view.HitView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public abstract class SearchStructuredDocument extends XMLDocument {
	
	public static final String ATTRS_CONTEXT = "context";
	public static final String ATTRS_QUERY = "query";
	public static final String ATTRS_HREF = "href";
	public static final String ATTRS_WSEQ = "$wseq";
	public static final String ATTRS_NUM_BEFOREMATCH = "num-beforematch";
	public static final String ATTRS_NUM_AFTERMATCH = "num-aftermatch";

	protected abstract XMLAnswer newInstance(Element elm, String ver);

	/**
	 * _rootPath is the XPath that locates the answer element inside each response element, and
	 * _keyAttr names the attribute that holds its request ID.
	 */
	private String _rootPath;
	private String _keyAttr;
	private boolean _includedCats = false;

	public SearchStructuredDocument() {
		super();
	}

	public String getRootPath() {
		return _rootPath;
	}

	public void setRootPath(String rootPath) {
		_rootPath = rootPath;
	}

	public String getKeyAttribute() {
		return _keyAttr;
	}

	public void setKeyAttribute(String keyAttr) {
		_keyAttr = keyAttr;
	}

	public boolean isIncludedCats() {
		return _includedCats;
	}

	public void setIncludedCats(boolean includedCats) {
		_includedCats = includedCats;
	}

	public List<Category> getSources() {
		return getCategory("Source", false);
	}

	/**
	 * For ExaStructuredDocument the ID comes from the outer element, and for other subclasses it
	 * comes from the located answer element. Answers with the same ID overwrite one another. The
	 * result is true when the map holds any entry, which includes entries stored by earlier calls.
	 */
	@Override
	public boolean createElements(List<Element> elems) throws JDOMException {
		Iterator<Element> it = elems.iterator();
		Element elm, ans;
		XPath xpath;
		XMLAnswer xAns;
		String requestId;
		while (it.hasNext()) {
			elm = it.next();
			xpath = XPath.newInstance(getRootPath());
			ans = (Element) xpath.selectSingleNode(elm);
			if (this instanceof ExaStructuredDocument) {
				requestId = elm.getAttributeValue(getKeyAttribute());
			} else {
				requestId = ans.getAttributeValue(getKeyAttribute());	
			}
			xAns = newInstance(ans, _ver);
			xAns.generateContent();
			updateContext(xAns, elm);
			createCategories(xAns, elm);
			_elems.put(requestId, xAns);
			xpath = null;
		}
		return (_elems.size() > 0);
	}
	
	/**
	 * Categories are built only when the categories-viewed attribute is present and includedCats
	 * is on.
	 */
	protected void createCategories(XMLAnswer ans, Element parent) throws JDOMException {
		Object cats = getAttribute("categories-viewed");
		if ((cats != null) && isIncludedCats()) {
			ans.createCategories(cats);
		}
	}

	/**
	 * Flattens the hits of every stored XMLAnswer in the map's iteration order and wraps each one
	 * with newViewInstance. Entries of other types, and answers with no hit list, are skipped.
	 */
	public List<Object> getViewElements() {
		List<Object> hits = new ArrayList<Object>();
		Set<Map.Entry<String, Object>> entries = _elems.entrySet();
		Iterator<Map.Entry<String, Object>> it = entries.iterator();
		List<XMLHit> lst;
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			Object obj = entry.getValue();
			if (obj instanceof XMLAnswer) {
				lst = ((XMLAnswer) obj).getHits();
				if (lst != null) {
					for (int idx = 0; idx < lst.size(); idx++) {
						XMLHit xmlHit = lst.get(idx);
						hits.add(newViewInstance(xmlHit));
					}
				}
			}
		}
		return hits;	
	}

	@Override
	public List<Object> getElements() {
		List<Object> hits = new ArrayList<Object>();
		Set<Map.Entry<String, Object>> entries = _elems.entrySet();
		Iterator<Map.Entry<String, Object>> it = entries.iterator();
		List<XMLHit> lst;
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			Object obj = entry.getValue();
			if (obj instanceof XMLAnswer) {
				lst = ((XMLAnswer) obj).getHits();
				if (lst != null) {
					for (int idx = 0; idx < lst.size(); idx++) {
						XMLHit xmlHit = lst.get(idx);
						hits.add(xmlHit);
					}
				}
			}
		}
		return hits;
	}

	/**
	 * Returns null when there is no first data element; otherwise that answer becomes the data of
	 * a single root node.
	 */
	public TreeDocument getTreeCategories() {
		XMLAnswer ans = (XMLAnswer) getDataElement(0);
		if (ans == null) {
			return null;
		}
		XmlTreeNode root = new XmlTreeNode();
		root.setData(ans);

		TreeDocument tree = new TreeDocumentBase();
		tree.setRoot(root);
		return tree;
	}

	/**
	 * Only ExaSearchCriteria receives the first answer's context; other criteria are left as they
	 * are.
	 */
	public void updateViewContext(Object... params) {
		XMLAnswer ans = (XMLAnswer) getDataElement(0);
		if (params[0] instanceof ExaSearchCriteria) {
			((SearchCriteria) params[0]).setContext(ans.getContext());
		}
	}
	
	public void updateContext(Object... params) throws JDOMException {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	/**
	 * Each view gets the hit's ID, the document's attributes and the href attribute, which is cast
	 * to HrefBase.
	 */
	protected HitView newViewInstance(XMLHit hit) {
		return new HitView(hit.getId(), hit, getAttributes(), (HrefBase) getAttribute("href"));
	}

}
