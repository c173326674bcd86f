package com.melralix.common.search;

/**
 * API definition for a class that interacts with a search engine. Classes that implement this interface
 * will be responsible for making a call to a search engine, and returning the results as an 
 * Alcove9QueryResponse object. 
  *
 * 
 */
public interface SearchController {

	
	/**
	 * doQuery executes a call to this queryController's search engine, and returns the results
	 *
	 * @param query Alcove9Query to be processed
	 * @return Alcove9QueryResponse result of the query
	 */
	public Alcove9QueryResponse doQuery(Alcove9Query query);
}
