package com.melralix.common.search;

/**
 * Alcove9QueryResponse is a class that represents the response from a call from SearchController.doQery
 * 
 */
public class Alcove9QueryResponse {


	/**
	 * totalFound is the total number of rows found
	 */
	public long totalFound;
	
	/**
	 * rowsReturned is the number of rows returned
	 */
	public int rowsReturned;
	
	/**
	 * elapsedTime is the time to process the query
	 */
	public long elapsedTime;

	/**
	 * resultRows contains the data about the rows found from a query
	 */
	public Alcove9ResultRow[] resultRows;
	
	/**
	 * resultCategories contains the count and ordering of category data returned in the last query
	 */
	public Alcove9Category[] resultCategories;
}
