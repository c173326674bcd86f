/*
 * Keeps named lists of Category objects in two maps, one for included groups and one for excluded
 * groups, and renders a group either as a joined string or as its first entry. clear() empties
 * both maps, first asking each contained Category to clear itself.
 */
package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.Category;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class XMLCategoryMgr implements Serializable
{
	protected Map<String,List<Category>> _groups = new HashMap<String,List<Category>>();
	/**
	 * Starts as null, unlike the included map, and clear() sets it back to null.
	 */
	protected Map<String,List<Category>> _excludedGroups = null;

	public XMLCategoryMgr()
	{
	}

	public Map<String,List<Category>> getCategories()
	{
		return _groups;
	}

	/**
	 * An unknown id gives "". With a separator, a group holding A and B joined by ", " gives "A,
	 * B" from each Category's string form. With a null separator only the first entry is returned.
	 */
	public String getCategory(String id, String join)
	{
		List<Category> list = _groups.get(id);
		if (list==null) return "";
		if (join!=null) {
			return StringUtils.join(list.toArray(),join);
		} else
			return list.get(0).toString();
	}

	public boolean hasCategory(String name)
	{
		return _groups.get(name)!=null;
	}

	public Map<String,List<Category>> getExcludedCategories()
	{
		return _excludedGroups;
	}

	public String getExcludedCategory(String id, String join)
	{
		List<Category> list = _excludedGroups.get(id);
		if (list==null) return "";
		if (join!=null) {
			return StringUtils.join(list.toArray(),join);
		} else
			return list.get(0).toString();
	}

	public boolean hasExcludedCategory(String name)
	{
		return _excludedGroups.get(name)!=null;
	}

	public void clear()
	{
		if (_groups!=null) {
			clearMap(_groups);
			_groups.clear();
		}
		if (_excludedGroups!=null) {
			clearMap(_excludedGroups);
			_excludedGroups.clear();
			_excludedGroups = null;
		}
	}

	protected void clearMap(Map<String,List<Category>> map)
	{
		Set<Entry<String,List<Category>>> set = map.entrySet();
		if (set==null)
			return;
		Iterator<Entry<String,List<Category>>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String,List<Category>> lst = it.next();
			List<Category> cats = lst.getValue();
			if (cats!=null) {
				for (Category cat : cats) {
					cat.clear();
				}
				cats.clear();
			}
		}
	}

}
