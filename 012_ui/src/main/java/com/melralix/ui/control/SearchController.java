package com.melralix.ui.control;

import com.melralix.ui.domain.StructuredDocument;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.faces.ui.util.RequestHelper;
import com.melralix.ui.service.http.HttpSearchService;

import java.io.Serializable;

/**
 *  The search controller is applied to workflows wherein interfaces must retrieve an answer
 *  object describing what users are searching for, a document describing the received output 
 *  and some request handling routines associated to refresh components used for interactive.
 */
public interface SearchController extends Serializable {

	/**
     * Submits a request.
     */
	public void handleRequest();
	
	/**
	 * Sets dates to today's for start date and end date.
	 */
	public void onToday();
	
	/**
	 * Sets dates between one week before today and today.
	 */
	public void onLastWeek();
	
	/**
	 * Sets dates between 30 days ago and today.
	 */
	public void onLast30Days();
	
	/**
	 * Sets dates between a quarter of year ago and today.
	 */
	public void onLastQuarter();
	
	/**
	 * Sets dates to no start and end date defined.
	 */
	public void onMax();
	
    /**
     * sets the http-search and other services object
     * @param service
     */
    public void setService(HttpSearchService service);
    /**
     * gets http-search and other services object
     * @return
     */
    public HttpSearchService getService();

    /**
     * gets search-criteria data
     * @return
     */
	public SearchCriteria getCriteria();

	/**
	 * get the document contructed after a query is being processed, mainly all data retrieved 
	 * into one single object.
	 * @return
	 */
	public StructuredDocument getDocument();
	
	/**
	 * sets the document constructed after the query is being processed, all data retrieved 
	 * into one single object. note: this construct acts as an intermediate between service
	 * response and display wrappers.
	 * @param document
	 */
	public void setDocument(StructuredDocument document);
	
	/**
	 * sets the request helper for this controller
	 * @param requestHelper
	 */
	public void setRequestHelper(RequestHelper requestHelper);

	/**
	 * get the helper that main controller might be executing on init time.
	 * @return
	 */
	public RequestHelper getRequestHelper();

}
