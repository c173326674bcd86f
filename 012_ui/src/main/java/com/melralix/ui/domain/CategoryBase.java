/*
 * Tree node for search categories: each node holds a string attribute map and an ordered map of
 * named children. The name is read from the attributes, and equality, hashing and ordering all go
 * through it. clear tears down a whole subtree, after which attribute updates are ignored until a
 * new map is set. getCategoriesList flattens a tree to a given depth, and getParentPath derives a
 * prefix from the fullPath and path attributes.
 */
package com.melralix.ui.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CategoryBase implements Category {
    private static final long serialVersionUID = -1340858824070502494L;

	public CategoryBase() {
    }

    /**
     * Clears children depth-first before dropping both maps; afterwards getAttribute returns null
     * and updateAttributes does nothing until setAttributes installs a map.
     */
    public void clear() {
	if (_attrs != null) {
            _attrs.clear();
            _attrs = null;
	}
	if (_categories != null) {
            Iterator<Map.Entry<String,Category>> it = _categories.entrySet().iterator();
            while (it.hasNext()) {
                Category subcat = it.next().getValue();
                if (subcat != null) {
                    subcat.clear();
                }
            }
            _categories.clear();
            _categories = null;
	}
    }
    
    public boolean isStated() {
    	return _stated;
    }
    
    public void setStated(boolean stated) {
    	_stated = stated;
    }
	
    public boolean isNumeric() {
        return _isNumeric;
    }
    
    public void setNumeric(boolean isNumeric) {
        _isNumeric = isNumeric;
    }

    /**
     * Existing keys are overwritten by the JDOM attribute values; nothing is applied once the map
     * has been cleared.
     */
    public void updateAttributes(List<org.jdom.Attribute> attrs) {
	if (_attrs != null) {
            Iterator<org.jdom.Attribute> it = attrs.iterator();
            while (it.hasNext()) {
                org.jdom.Attribute attr = it.next();
                _attrs.put(attr.getName(), attr.getValue());
            }
        }
    }
    
    public CategoryBase(String name, String value) {
        addAttribute(name, value);
    }
    
    /**
     * Falls back from name to title to display and returns null when none is set; e.g.
     * {title=News, display=N} gives News.
     */
    public String getName() {
        String ret = getAttribute("name");
        if (ret != null) {
            return ret;
        }
        ret = getAttribute("title");
        if (ret != null) {
            return ret;
        }
        return getAttribute("display");
    }
    
    public String getAttribute(String name) {
        if (_attrs == null) {
            return null;
        }
        return _attrs.get(name);
    }

    public void addAttribute(String name, String value) {
        _attrs.put(name, value);
    }
    
    public Map<String,String> getAttributes() {
        return _attrs;    
    }
    
    public void setAttributes(Map<String,String> attrs) {
        _attrs = attrs;
    }
    
    /**
     * Creates an insertion-ordered map on first use, so toArray and the lists keep the order
     * children were added; a repeated name replaces the earlier child.
     */
    public void addCategory(String name, Category cat) {
        if (_categories == null) {
            _categories = new LinkedHashMap<String, Category>();
        }
        _categories.put(name, cat);
    }
	
    public Category getCategory(String name) {
        if (_categories == null) {
            return null;
        }
        return _categories.get(name);
    }
    
    public boolean hasCategories() {
        return _categories != null && (!_categories.isEmpty());
    }
    
    public Map<String, Category> getCategories() {
        return _categories;
    }
    
    public void setCategories(Map<String, Category> cats) {
        _categories = cats;
    }
    
    public int getCount() {
        if (_categories == null) {
            return 0;
        }
        return _categories.size();
    }

    /**
     * Equal only when both names are non-empty and match exactly, case included.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CategoryBase)) {
            return false;
        }
	CategoryBase cat = (CategoryBase) obj;
	String objName = cat.getName();
	if (StringUtils.isEmpty(objName)) {
            return false;
	}
	String name = getName();
	if (StringUtils.isEmpty(name)) {
            return false;
	}
	return objName.equals(name);
    }
    
    /**
     * Only the name feeds the hash: 11 * 5 + name.hashCode(), or 55 for a null name.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 11 * hash + (getName() != null ? getName().hashCode() : 0);
        return hash;
    }
	
    /**
     * Returns null, not an empty array, when there are no children.
     */
    public Category[] toArray() {
        int size = (_categories != null ? _categories.size() : 0);
        if (size > 0) {
            Category[] cats = new Category[size];
            Collection<Category> colCats = _categories.values();
            int idx = 0;
            for (Category cat : colCats) {
                cats[idx++] = cat;
            }
            return cats;
        }
        return null;
    }
    
    /**
     * Example: level 2 with child A holding leaves a1 and a2, and leaf child B, gives [A, a1, a2];
     * level 1 gives [A]. Returns null when there are no children.
     */
    public List<Category> getCategoriesList(int level) {
        Map<String, Category> cats = getCategories();
        if (cats == null || cats.size() == 0) {
            return null;
        }
        List<Category> lst = new ArrayList<Category>();
        Iterator<Map.Entry<String, Category>> it = cats.entrySet().iterator();
        while (it.hasNext()) {
            Category subcat = it.next().getValue();
            // Direct children with no children of their own are skipped, but deeper nodes are
            // added whether or not they are leaves.
            if (subcat.getCount() == 0) {
                continue;
            }
            lst.add(subcat);
            if (level > 1) {
                GetSubCategories(lst, subcat, level-1);
            }
        }
        return lst;
    }

    @Override
    public String toString() {
        return getName();
    }
	
    /**
     * Adds every child of cat, then recurses while level exceeds 1, so level 1 adds only the
     * direct children.
     */
    private void GetSubCategories(List<Category> cats, Category cat, int level) {
        Map<String, Category> subcats = cat.getCategories();
        if (cats == null || subcats == null) {
            return;
        }
        Iterator<Map.Entry<String, Category>> it = subcats.entrySet().iterator();
        while (it.hasNext()) {
            Category subcat = it.next().getValue();
            cats.add(subcat);
            if (level > 1) {
                GetSubCategories(cats, subcat, level-1);
            }
        }
    }

    /**
     * Lower-cases the name, or returns the empty string when there is none, so callers need no
     * null check.
     */
    public String getNameIgnoreCase() {
        String name = getName();
        return StringUtils.isNotEmpty(name) ? name.toLowerCase() : StringUtils.EMPTY;
    }
    
    /**
     * Compares names ignoring case; an empty or null own name throws NullPointerException, and the
     * other name must be non-null.
     */
    public int compareTo(Category o) {
		String name = getName();
		if (StringUtils.isEmpty(name)) {
            throw new NullPointerException();
		}
		return name.compareToIgnoreCase(o.getName());
    }
    
    /**
     * Example: fullPath Top/Source/News, path News, delimiter '/': News starts at index 11 and
     * index 10 holds '/', so included gives Top/Source/ and otherwise Top/Source. A path at the
     * start or not after the delimiter gives null.
     */
    public String getParentPath(char delimiter, boolean included) {
        String fullPath = getAttribute("fullPath");
        String path = getRelativePath();
        int lastIndex = fullPath.lastIndexOf(path);
        if (lastIndex <= 0 || fullPath.charAt(lastIndex-1) != delimiter) {
            return null;    
        }
        return fullPath.substring(0, lastIndex - (included ? 0 : 1));
    }

    public String getRelativePath() {
        return getAttribute("path");
    }    	
    // Attributes such as name, path and fullPath
    public Map<String, String> _attrs = new HashMap<String, String>();
    // Subcategories keyed by name
    public Map<String,Category> _categories = null;
    
    private boolean _stated = false;
    private boolean _isNumeric = false;
}
