package com.melralix.ui.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of items which can viewed as a list
 * of links.
 */
public class ItemList extends ItemBase {

	private static final long serialVersionUID = 1L;

	private List<Item> _items =new ArrayList<Item>();

	/**
	 * Clears a group before to reassign
	 */
	public void clear(){
		_items.clear();
	}

	/**
	 * @return the _items
	 */
	public List<Item> getItems() {
		// Returns the live list, so changes made through it alter this group.
		return _items;
	}

	public void addItem(Item item){
		_items.add(item);
	}

	/**
	 * Retrieves item by index
	 * @param idx Index of the item to retrieve
	 * @return Item if found else null
	 */
	public Item getItem(int idx){
		// Out-of-range indexes return null instead of throwing.
		return (idx >=0 && idx < _items.size() ? _items.get(idx) : null);
	}

	/**
	 * Retrieves item by name
	 * @param name Name to search
	 * @return Item is found else return null
	 */
	public Item getItemByName(String name){
		if (_items == null || _items.isEmpty()) return null;
		for (Item item : _items) {
			// First match wins, and a null name never matches.
			if (item.getName().equals(name)) return item;
		}
		return null;
	}

	/**
	 * Retrieves item by id
	 * @param id Id to search
	 * @return Item is found else return null
	 */
	public Item getItemById(String id){
		if (_items == null || _items.isEmpty()) return null;
		for (Item item : _items) {
			if (item.getId().equals(id)) return item;
		}
		return null;
	}

	public boolean isNotEmpty(){
		return (_items != null && !_items.isEmpty());
	}
	
	public boolean isEmpty(){
		return (_items == null || _items.isEmpty());
	}
}
