package com.melralix.common.search;

import java.util.ArrayList;

/**
 * Alcove9Category is a class that represents and holds category data returnd from a query
 * 
 */
public class Alcove9Category {
	//format fields
    final public String displayName;
	final public String fieldName;
	
	//Fields for building the category values
	public ArrayList<CategoryValue> values = new ArrayList<CategoryValue>();
	
	/**
	 * Constructs Alcove9Category
	 * @param displayName
	 * @param fieldName 
	 */
	public Alcove9Category(String displayName,String fieldName){
		this.displayName=displayName;
		this.fieldName=fieldName;
	}
}
