package com.melralix.ui.domain;

import com.melralix.ui.event.CategoryListener;
import com.melralix.ui.view.ComparableSelectItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Manager to handle a list of category with their selected
 * values. The categories are formated for viewing (i.e. ComparableSelectItem).
 * The original Category list is saved in case actions
 * need to be taken with the actual Category object.
 */
public class CategoryMgr implements Serializable {

	/**
	 * Set only by intCategories, and only when the new collection produced at least one item.
	 * getCategory searches it to map a selected name back to its Category.
	 */
	private Collection<Category> _catsList = null;
	private List<ComparableSelectItem> _cats = new ArrayList<ComparableSelectItem>();
	private String[] _selectedCats = null;
	private List<CategoryListener> _catListeners = null;
	private boolean _timePeriod = true;

	/**
	 * Clears object
	 */
	public void clear(){
		// Empties only the display list. _catsList and _selectedCats keep their values.
		if (_cats != null) _cats.clear();
	}

	/**
	 * True to indicate that missing category defined as Date (i.e. Jan 1998) should be added
	 * to the list of categories
	 * @return true/false
	 */
	public boolean isTimePeriod() {
		return _timePeriod;
	}
	/**
	 * True to indicate that missing category defined as Date (i.e. Jan 1998) should be added
	 * to the list of categories
	 * @param val - true/false
	 */
	public void setTimePeriod(boolean val) {
		_timePeriod = val;
	}
	/**
	 * Retrieves the list of formated category
	 * @return A list of ComparableSelectItem
	 */
	public List<ComparableSelectItem> getCategories() {
		return _cats;
	}

	/**
	 * Assings the list of categories, next step should be to set the
	 * selected categories using setSelectedCategories(String)
	 * @param cats list of formated categories
	 */
	public void setCategories(List<ComparableSelectItem> cats) {
		_cats = cats;
	}

	/**
	 * List of the selected categories.
	 * @return List of categories
	 */
	public String[] getSelectedCategories() {
		return _selectedCats;
	}

	/**
	 * Set list of categories (must be the same values that the categories in the category list)
	 * @param selectedCats list of categories
	 */
	public void setSelectedCategories(String[] selectedCats) {
		_selectedCats = selectedCats;
	}

	/**
	 * Returns a list of selected category in the original format.
	 * @return
	 */
	public Category[] getSelectedCategoriesList(){
		// Returns null, not an empty array, when nothing is selected. A name with no match in
		// _catsList leaves a null slot in the result.
		if (_selectedCats == null || _selectedCats.length == 0) return null;
		Category[] categories = new Category[_selectedCats.length];
		for (int idx=0; idx<_selectedCats.length; idx++){
			categories[idx] = getCategory(_selectedCats[idx]);
		}
		return categories;
	}

	/**
	 * Extract the list of categories for display
	 * @param cats Categories obtained from a search
	 */
	public void intCategories(Collection<Category> cats){
		clear();
		// converts list of name/value into list of item for display
		for (Category cat : cats) addCategory(cat);
		// With empty input the earlier _catsList is kept, so earlier names can still resolve.
		if (!_cats.isEmpty()) {
			// Sorts only the display items; the stored Category collection keeps its own order.
			Collections.sort(_cats);
			_catsList = cats;
		}
	}

	/**
	 * Extracts the selected categories from a string list of categories
	 * @param selectedCats String list of categories delimited with comma(,)
	 */
	public void initSelectedCategories(String selectedCats){
		// Adjacent commas yield no empty tokens, and a null argument yields null: "a, b,,c"
		// becomes [a, b, c] after trimming.
		_selectedCats = StringUtils.split(selectedCats, ","); 
		if (_selectedCats == null || _selectedCats.length == 0) return;
		// Remove extraneous blank and make it similar to Categories
		for (int idx=0; idx<_selectedCats.length; idx++)
			_selectedCats[idx] = _selectedCats[idx].trim();
	}

	/**
	 * Convert a Category object into a ComparableSelectItem
	 * @param cat Category to convert
	 */
	public void addCategory(Category cat){
		String catName = cat.getName();
		// Label and value are both the name, so the selected values are the names that getCategory
		// matches.
		_cats.add(new ComparableSelectItem(catName, catName));
	}

	/**
	 * Tells if attribute value exists in list of categories
	 * @param cats List of categories
	 * @param cat Category to check
	 * @param attr Attribute name
	 * @return True if value exists
	 */
	protected boolean exists(List<Category> cats, Category cat, String attr){
		if (cats == null || cats.isEmpty()) return false;
		for (Category temp : cats) {
			// Every element of cats must return a non-null attribute for attr, or this throws.
			if (temp.getAttribute(attr).equals(cat.getAttribute(attr))) return true;
		}
		return false;
	}

	/**
	 * Provides a list of selected categories in String
	 * format delimited with comma(,)
	 * @return the list of categories
	 */
	public String getSelectedCategoryList(){
		if (_selectedCats == null || _selectedCats.length == 0) return "";
		StringBuilder sb = new StringBuilder();
		for (String cat : _selectedCats) {
			// Commas go only between entries: [a, b] gives "a,b". A name holding a comma would
			// split in two when read back by initSelectedCategories.
			if (sb.length() > 0) sb.append(",");
			sb.append(cat);
		}
		return sb.toString();
	}

	/**
	 * Adds category listener
	 * @param listener to add
	 */
	synchronized public void addCategoryListener(CategoryListener listener) {
		// The list is created lazily and duplicates are kept.
		if (_catListeners == null) {
			_catListeners = new ArrayList<CategoryListener>();
		}
		_catListeners.add(listener);
	}

	/**
	 * Retrieves Category by name
	 * @param name Name of category to search
	 * @return Category if found or null if not found
	 */
	private Category getCategory(String name){
		if (_catsList == null || _catsList.isEmpty()) return null;
		for (Category cat : _catsList) {
			// Exact, case-sensitive match; the first one found wins.
			if (cat.getName().equals(name)) return cat;
		}
		return null;
	}

}
