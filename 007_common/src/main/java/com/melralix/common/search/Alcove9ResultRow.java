package com.melralix.common.search;

import java.util.HashMap;

/**
 * Alcove9ResultRow is a class that represents a row of data returned from a query
 * 
 */
public class Alcove9ResultRow {
	
	//format fields
	final public String id;
	final public String title;
	final public String summary;
	
	//Fields for building the rows values
	public HashMap<String, String[]> metaDataValues = new HashMap<String, String[]>();

      
	/**
	 * Constructs Alcove9ResultRow
	 * @param id
	 * @param title 
	 * @param summary
	 */
	public Alcove9ResultRow(String id,String title,String summary){
		this.id=id;
		this.title=title;
		this.summary=summary;
	}
      
	/**
	 * setMetaValue adds value to the internal hashmap of values
	 * @param key
	 * @param values 
	 */
	public void setMetaValue(String key,String[] values){
		this.metaDataValues.put(key, values);
	}
	
	/**
	 * Returns the first value in a tag that is requested
	 *
	 * @param field name of tag
	 * @return value in the first element
	 */
	public String getFirstValue(String field) {
		if (metaDataValues.get(field) != null) {
			return metaDataValues.get(field)[0];
		}
		return null;
	}	

	/**
	 * Returns values in a tag that is requested
	 *
	 * @param field name of tag
	 * @return all values of the tag, or null if absent
	 */
	public String[] getValues(String field) {
		return metaDataValues.get(field);
	}
}
