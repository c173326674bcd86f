/*
 * Reads the category manager stored as data element 0 of a structured document. It flattens the
 * category trees into a sorted list of labelled select items, and it can find one named group,
 * optionally walking down chains of single-child categories. Clearing first clears every category
 * manager held among the elements and then defers to the base class.
 */
package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.StructuredDocumentBase;
import com.melralix.ui.view.ComparableSelectItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class XMLDocument extends StructuredDocumentBase
{

	@Override
	public void clear() {
		if (_elems==null)
			return;
		Set<String> keys = _elems.keySet();
		for (String key : keys) {
			Object obj = _elems.get(key);
			if (obj instanceof XMLCategoryMgr) {
				((XMLCategoryMgr)obj).clear();
			}
		}
		super.clear();
	}

	public List<ComparableSelectItem> getCategories()
	{
		// The cast requires element 0 to be a category manager; when it is absent the method
		// returns null rather than an empty list.
		XMLCategoryMgr ans = (XMLCategoryMgr)getDataElement(0);
		if (ans == null)
			return null;
		List<ComparableSelectItem> cats = new ArrayList<ComparableSelectItem>();
		Map<String,List<Category>> tmp = ans.getCategories();
		Set<String> keys = tmp.keySet();
		for (String key : keys) {
			List<Category> lst = tmp.get(key);
			for (Category cat : lst) {
				addCategory(cats, new ComparableSelectItem(cat, cat.getName()
						+ " (" + cat.getCount() + ')'));
			}
		}

		// Sort the resulting list
		Collections.sort(cats);

		return cats;
	}

	public List<Category> getCategory(String key, boolean looped)
	{
		XMLCategoryMgr cats = (XMLCategoryMgr)getDataElement(0);
		if (cats==null)
			return null;
		Map<String,List<Category>> cat_list = cats.getCategories();
		Set<Entry<String,List<Category>>> set = cat_list.entrySet();
		if (set==null)
			return null;
		Iterator<Entry<String,List<Category>>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String,List<Category>> lst = it.next();
			if (isCategory(lst.getKey(),key)) {
				List<Category> tmp = lst.getValue();
				// With looped set, a group holding exactly one Category is replaced by that
				// category's level-1 list, and this repeats, so A→[B]→[C, D] returns [C, D]. The
				// loop stops at null or at any list whose size is not one.
				if (looped) {
					while (tmp!=null && tmp.size()==1) {
						Category cat = tmp.get(0);
						tmp = cat.getCategoriesList(1);
					}
				}
				return tmp;
			}
		}
		return null;
	}

	private void addCategory(List<ComparableSelectItem> cats,
			ComparableSelectItem item)
	{
		// Only leaf categories end up in the list; a category with children is replaced by its
		// children, each labelled "name (count)", recursively.
		Category cat = (Category) item.getValue();
		if (cat.hasCategories()) {
			Map<String, Category> tmp = cat.getCategories();
			Set<String> keys = tmp.keySet();
			for (String key : keys) {
				Category subcat = tmp.get(key);
				addCategory(cats, new ComparableSelectItem(subcat, subcat
						.getName()
						+ " (" + subcat.getCount() + ')'));
			}
		} else {
			cats.add(item);
		}
	}

	protected boolean isCategory(String id, String name) {
		return id.equals(name);
	}
}
