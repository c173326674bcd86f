package com.melralix.ui.domain;

import java.util.List;

/**
 * Type to handles the number of hits per page.
 *
 */
public class HitsPerPage extends EnumeratedType {

	/**
	 * Null until initDefault or initEnumManager runs.
	 */
	private static EnumeratedType.EnumManager _enumManager = null;

	public HitsPerPage( int value, String desc ) {
		super(value, desc);
	}

	/**
	 * String to display
	 */
	public String toString(){
		// Shows the number rather than the description.
		return String.valueOf(getValue());
	}

	public static EnumeratedType.EnumManager getEnumManager(){
		return _enumManager;
	}

	/**
	 * Initialize the class with an empty manager
	 */
	public static void initDefault(){
		_enumManager = new EnumeratedType.EnumManager();
	}

	public static void initEnumManager(List<HitsPerPage> lst){
		// Replaces any earlier manager; entries with the same value overwrite each other.
		_enumManager = new EnumeratedType.EnumManager();
    	for (HitsPerPage entry : lst)
    		_enumManager.addInstance(entry);
	}
}
