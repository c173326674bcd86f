/*
 * Holds the sorted selectable items for one named category control and tracks the selected value.
 * updateItems rebuilds the items from categories, keeping only numeric ones when the name is
 * SLIDER. _updated records whether the last setSelected changed the value. updateContext keeps the
 * selection in _param so that resetContext can restore it.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.Category;
import com.melralix.ui.util.Info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CategoryView implements Serializable {

	public static final String TREEVIEW = "Treeview";

	public static final String DROPDOWN = "Dropdown";

	public static final String SLIDER = "Slider";

	public static final String CHART = "Chart";

	public static final int _SIZE_DEFAULT = 7;

	private transient String _name = null;
	private transient String _selected = null;
	private transient CompViewMgr _viewMgr = null;
	private List<ComparableSelectItem> _items = new ArrayList<>();
	protected boolean _updated = false;
	protected String _param;

	public CategoryView(String name) {
		super();
		_name = name;
	}

	public void clear() {
		_items.clear();
	}

	public CompViewMgr getViewMgr() {
		return _viewMgr;
	}

	public void setViewMgr(CompViewMgr viewMgr) {
		_viewMgr = viewMgr;
	}

	protected void reset() {
		_selected = null;
		_updated = false;
	}

	public int getSize() {
		return _SIZE_DEFAULT;
	}

	public boolean isUpdated() {
		return _updated;
	}

	public String getName() {
		return _name;
	}

	public String getLabel() {
		return Info.getDisplayString(_name);
	}

	public List<ComparableSelectItem> getItems() {
		return _items;
	}

	public void updateItems(List<Category> cats) {
		clear();
		if (cats == null || cats.size() == 0)
			return;
		for (Category cat : cats) {
			if (_name.equals(CategoryView.SLIDER)) {
				if (!cat.isNumeric())
					continue;
			}
			_items.add(new ComparableSelectItem(cat.getName(), cat.getName()));
		}
		if (_items.size() > 0)
			Collections.sort(_items);
	}

	public String toString() {
		if (_selected == null)
			return "";
		return _selected;
	}

	public String getSelected() {
		return _selected;
	}

	public void setSelected(String selected) {
		// Objects.equals accepts null. Setting "A" twice gives true and then false.
		_updated = !Objects.equals(_selected, selected);
		_selected = selected;
	}

	public void resetContext() {
		reset();
		// Assigned directly, so _updated stays false after reset.
		_selected = _param;
	}

	public void updateContext(String param) {
		// reset clears _selected first, so setSelected compares against null and marks any
		// non-null param as updated.
		reset();
		setSelected(param);
		_param = param;
	}

}
