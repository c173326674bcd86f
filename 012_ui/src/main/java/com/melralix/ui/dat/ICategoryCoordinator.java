/*
 * Serializable contract for search categories. It reads and saves the default category set for a
 * given category type as one string, and builds the Category list for a user from an arbitrary
 * data object, which may raise JDOMException.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;

import java.io.Serializable;
import java.util.List;

import org.jdom.JDOMException;

/**
 * This interface has the methods related to manipulating search
 * categories.
 */
public interface ICategoryCoordinator extends Serializable {

	public String getDefaultCategories(String catType)
	throws DataStoreException, ObjectNotFoundException;
	
	public void saveDefaultCategories(String cats, String catType)
	throws DataStoreException, ObjectNotFoundException;
	
	public List<Category> getCategories(User user, Object data)
	throws JDOMException, DataStoreException;
	
}
