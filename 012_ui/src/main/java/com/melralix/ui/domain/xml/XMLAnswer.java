/*
 * Holds one parsed search answer: its XML element, hits, matching words and root categories.
 * Subclasses parse the element in generateContent and build categories in createCategories. The
 * lookup helpers here then search the hit list by ID or by a metadata value. clear releases hits,
 * matches, root category contents and the element.
 */
package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.Attribute;
import com.melralix.ui.domain.Category;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;

public abstract class XMLAnswer extends XMLCategoryMgr {
	protected Element _elm = null;
	protected String _ver = null;
	protected List<XMLHit> _hits = null;
	protected List<XMLMatchingword> _matches = null;
	protected Map<String, Category> _roots = null;

	public XMLAnswer(Element elm, String ver) {
		super();
		_elm = elm;
		_ver = ver;
	}

	/**
	 * Each hit is cleared before the list is dropped. Root categories are cleared but the map is
	 * kept.
	 */
	@Override
	public void clear() {
		if (_hits != null) {
			for (XMLHit hit : _hits) {
				hit.clear();
			}
			_hits.clear();
			_hits = null;
		}
		if (_matches != null) {
			_matches.clear();
			_matches = null;
		}
		if (_roots != null) {
			 Set<Map.Entry<String, Category>> set = _roots.entrySet();
			 if (set == null) {
				 return;
			 }
			 Iterator<Map.Entry<String, Category>> it = set.iterator();
			 while (it.hasNext()) {
				 Map.Entry<String, Category> entry = it.next();
				 Category cat = entry.getValue();
				 cat.clear();
			 }
		}
		_elm = null;
		super.clear();
	}

	/**
	 * Compares the toString of each list entry to name exactly. An empty or null name never
	 * matches.
	 */
	public boolean exists(List lst, String name) {
		if (StringUtils.isEmpty(name)) {
			return false;
		}
		String temp = null;
		for (Object obj : lst) {
			temp = obj.toString();
			if (!StringUtils.isEmpty(temp) && temp.equals(name)) {
				return true;
			}
		}
		return false;
	}

	public Map<String, Category> getRoots() {
		return _roots;
	}

	public Category getRoot(String id) {
		if (_roots == null) {
			return null;
		}
		return _roots.get(id);
	}

	public List<XMLHit> getHits() {
		return _hits;
	}

	/**
	 * _hits must already be set, for example by generateContent.
	 */
	public int getSize() {
		return _hits.size();
	}

	public XMLHit getHit(int id) {
		for (XMLHit hit : _hits) {
			if (hit.getId() == id) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * The display metadata value is tried first and the raw metadata value second. The first hit
	 * whose value equals id, ignoring case, is returned.
	 */
	public XMLHit getHit(String idKey, String id) {
		String val;
		for (XMLHit hit : _hits) {
			val = hit.getDispMeta(idKey);
			if (StringUtils.isEmpty(val)) {
				val = hit.getMeta(idKey);
			}
			if (!StringUtils.isEmpty(val) && val.equalsIgnoreCase(id)) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * The first hit's attributes stand for the whole answer; null when there are no hits.
	 */
	public List<Attribute> getAttributes() {
		if ((_hits == null) || _hits.isEmpty()) {
			return null;
		}
		return _hits.get(0).getAttributes();
	}

	public String getStart() {
		return _elm.getAttributeValue("start");
	}

	public abstract String getContext();

	public abstract void createCategories(Object... obj) throws JDOMException;

	public abstract void generateContent() throws JDOMException;

	public abstract int getNumHits();

	public abstract int getNumMatches();

	/**
	 * Reorders list in place to follow the name order of cats. Matches are written from the front,
	 * and unmatched categories follow in their original order. Example: list [B, A, C] with cats [A, B] gives
	 * [A, B, C].
	 */
	protected void sortCategories(List<Category> list, List<Category> cats) {
		// sorted starts as a copy of list, so it has the same length, and every slot is then
		// overwritten in order.
		Object []sorted = list.toArray();
		int idx = 0;
		for (Category cat : cats) {
			for (Category tmp : list) {
				if (tmp.getName().equals(cat.getName())) {
					sorted[idx++] = tmp;
				}
			}
		}
		for (Category tmp : list) {
			boolean found = false;
			for (Category cat : cats) {
				if (tmp.getName().equals(cat.getName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				sorted[idx++] = tmp;
			}
		}
		ListIterator<Category> iter = list.listIterator();
		// Writing back through the ListIterator reorders the caller's list in place.
		for (int j = 0; j < sorted.length; j++) {
			iter.next();
			iter.set((Category)sorted[j]);
		}
	}
}
