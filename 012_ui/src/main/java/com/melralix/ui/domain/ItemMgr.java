package com.melralix.ui.domain;

import com.melralix.ui.dat.OptionsCoordinator;
import com.melralix.ui.exception.ContextException;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.FacesContextHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Object to handle selected items in a collection of categories.
 * Keeps the list of selected items in the same
 * order that the items where added.
 *
 */
public abstract class ItemMgr implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "ITEM_MGR";

	/**
	 * Both stay null until set: _items through setItems, _selectedItems through a first selection.
	 */
	private Collection<String> _items = null;
	private List<String> _selectedItems = null;
	/**
	 * Transient fields skip their initializers on deserialization, so _updated comes back false
	 * and _error comes back null.
	 */
	private transient boolean _updated = false;
	private transient String _error = "";

	/**
	 * Initialize context
	 * @throws ContextException thrown if list of categories was not properly represented
	 */
	abstract public void initContext(Object ...args) throws ContextException;

	/**
	 * Clears object
	 */
	public void clear(){
		// Clears the collections before dropping them, so any caller still holding them sees them
		// emptied.
		if (_items != null) {
			_items.clear();
			_items = null;
		};
		if (_selectedItems != null) {
			_selectedItems.clear();
			_selectedItems = null;
		};
	}

	/**
	 * Error captured
	 * @return the _error
	 */
	public String getError() {
		return _error;
	}

	/**
	 * Record an error captured
	 * @param error the _error to set
	 */
	public void setError(String error) {
		this._error = error;
	}

	/**
	 * @return the items
	 */
	public Collection<String> getItems() {
		return _items;
	}

	/**
	 * Assign items
	 * @param items the items to assign
	 */
	public void setItems(Collection<String> items) {
		this._items = items;
	}

	public boolean exists(String name){
		if (_items == null) {
			return false;			
		} else {
			return (_items.contains(name));
		}	
	}

	
	public boolean isSelected(String name){
		if (_selectedItems == null) {
			return false;			
		} else {
			return (_selectedItems.contains(name));
		}	
	}
	
	/**
	 * @return the _selectedItems
	 */
	public List<String> getSelectedItems() {
		return _selectedItems;
	}

	/**
	 * @param selectedItems the _selectedItems to set
	 */
	public void setSelectedItems(List<String> selectedItems) {
		this._selectedItems = selectedItems;
		// Any assignment marks the selection dirty, even with the same content. saveSelectedItems
		// writes only when it is dirty.
		_updated = true;
	}

	/**
	 * Assigning a comma delimite list of items as selected items
	 * @param selectedItems Comma delimited list to items
	 */
	public void initSelectedItems(String selectedItems){
		// _items and the argument must not be null. Does not mark the selection dirty.
		if (_selectedItems != null) 
			_selectedItems.clear();
		String[] items = StringUtils.split(selectedItems, ",");
		for (String item : items) {
			// Unknown names are dropped, tokens are not trimmed, and input order and duplicates
			// are kept. With items {a,b}, "b,x,a" gives [b, a].
			if (_items.contains(item)) {
				if (_selectedItems == null) 
					_selectedItems = new ArrayList<String>();
				_selectedItems.add(item);
			}
		}
	}

	/**
	 * Generate a comma delimite list of items
	 * for all the items in the collection
	 * @return String containing a list of items
	 */
	public String getItemList(){
		if (_items == null || _items.isEmpty()) return "";
		StringBuilder sb = new StringBuilder();
		for (String item : _items) {
			if (sb.length() > 0) sb.append(",");
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * Generate a comma delimite list of selected items
	 * @return String containing a list of selected items
	 */
	public String getSelectedItemList(){
		if (_selectedItems == null || _selectedItems.isEmpty()) return "";
		StringBuilder sb = new StringBuilder();
		for (String item : _selectedItems) {
			if (sb.length() > 0) sb.append(",");
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * Retrieves incoming string containing the selected items
	 * before the initialization of ItemMgr should be called
	 * @param facesStr FacesContext indicating when to find the options coordinator
	 * @param param Parameter name to assign to the options coordinator
	 */
	public String getSelectedItems(String facesStr, String param) {
		// Looks up an application-scoped OptionsCoordinator by the given name.
		OptionsCoordinator coord = (OptionsCoordinator)
				FacesContextHelper.getComponent(
							"#{applicationScope." + facesStr + "}", 
							OptionsCoordinator.class);
		String val = "";
		try {
			val = coord.getParameterString(param, true);
		} catch (DataStoreException ex) {
			setError(ex.getMessage());
		} catch (ObjectNotFoundException ex) {
			// With no stored parameter, every item counts as selected.
			val = getItemList();
		}
		return val;
	}

	/**
	 * Saves selected items to options coordinator
	 * @param facesStr FacesContext indicating when to find the options coordinator
	 * @param param Parameter name to assign to the options coordinator
	 */
	public void saveSelectedItems(String facesStr, String param) {
		// Skips the store when nothing has changed since the last successful save.
		if (!_updated) return;
		OptionsCoordinator coord = (OptionsCoordinator)
				FacesContextHelper.getComponent(
							"#{applicationScope." + facesStr + "}", 
							OptionsCoordinator.class);
		try {
			coord.setParameterString(param, getSelectedItemList(), true);
			// Reset only on success, so a failed save is tried again on the next call.
			_updated = false;
		} catch (DataStoreException ex) {
			setError(ex.getMessage());
		} catch (ObjectNotFoundException ex) {
		}
	}

	/**
	 * Generate a list of attributes that as items in the collection.
	 * Can be used to add extra fields to display with each item.
	 * @return List of attributes
	 */
	public List<Attribute> getAttributes(){
		// Returns null, not an empty list, when there are no items. Each item string is the name,
		// with the operator type of its name (as for a hit's attributes) and an empty value.
		if (_items == null || _items.isEmpty()) return null;
		List<Attribute> attrs = new ArrayList<Attribute>();
		for (String item : _items) {
			attrs.add(new Attribute(item, OperType.getOperType(item), ""));
		}
		return attrs;
	}
}
