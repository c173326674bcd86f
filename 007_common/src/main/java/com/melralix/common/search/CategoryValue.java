package com.melralix.common.search;

/**
 * CategoryValue is a class that represents an entry in a Category class
 *
 */
public class CategoryValue {

	//format fields
	final public String value;
	final public long count;
	final public String filterQuery;

	public CategoryValue(String value,long count,String filterQuery){
		this.value = value;
		this.filterQuery=filterQuery;
		this.count=count;
	}
}
