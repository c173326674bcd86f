/*
 * A typed array of categories that accepts read-only contents only from another XMLCategoryArray.
 */
package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.ArrayBase;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.ObjectArray;
import com.melralix.ui.msg.Messages;

public class XMLCategoryArray extends ObjectArray<Category> {

	public XMLCategoryArray() {
		super();
	}

	/**
	 * The backing array is created as XMLCategory[], so stored elements must be XMLCategory
	 * instances.
	 */
	@Override
	protected XMLCategory[] create(int initialCapacity) {
		return new XMLCategory[initialCapacity]; 
	}

	/**
	 * Any other ArrayBase type, including null, is rejected with a localized message. A valid
	 * array is cast and handed to setReadOnlyArray with the same clear flag.
	 */
	@Override
	public void setReadOnlyArray(ArrayBase array, boolean clear) {
		if (array instanceof XMLCategoryArray == false) {
			throw new IllegalArgumentException(Messages.getString("message.illegalClass",
																new Object[] { array }
															));
		}
		setReadOnlyArray((XMLCategoryArray)array, clear);
	}

	
}
