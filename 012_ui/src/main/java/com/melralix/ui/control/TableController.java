/*
 * Holds an object array for a table; the array is transient, so serialization drops it.
 */
package com.melralix.ui.control;

import java.io.Serializable;

public class TableController implements Serializable {
	private transient Object[] _items = null;

	public Object[] getItems() {
		return _items;
	}

	public void setItems(Object[] items) {
		_items = items;
	}
}
