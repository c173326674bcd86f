package com.melralix.common.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Alcove9Query is a class that represents a request to a search engines, with all needed parameters 
 * for the request
 * 
 */
public class Alcove9Query implements Cloneable{
	
	/**
	 * queryText contains the query string to send
	 */
	public String queryText="";

	/**
	 * fieldQueries specify query terms that are different from the querString. Each array element should be a full
	 * query string e.g. dog NOT cat
	 */
	public ArrayList<String> fieldQueries = new ArrayList<String>();
	
	/**
	 * fieldsToReturn specifies an xml style array of what fields to return. 
	 */
	public ArrayList<String> fieldsToReturn = new ArrayList<String>();
	
	/**
	 * categoriesToReturn specifies an xml style array of what categories to return. 
	 */
	public ArrayList<String> categoriesToReturn = new ArrayList<String>();
	
	/**
	 * securityTokens specifies and arrayList of security tokens that are used to determine what content
	 * the user is allowed to see Will be added to filter query
	 */
	public ArrayList<String> securityTokens= new ArrayList<String>();
	
	/**
	 * securityEnabled flag that specifies if security is enabled or not
	 */
	public boolean securityEnabled=true;
	
	/**
	 * startingRow specifies what row to start on
	 */
	public int startingRow=0;
	
	/**
	 * rowsToRetrieve specifies how many rows to retrieve
	 */
	public int rowsToRetrieve=10;
	
	/**
	 * sortField specifies a field to sort on referred by name
	 */
	public String sortField=null;
	
	/**
	 * Constructs Alcove9Query
	 * @param query 
	 */
	public Alcove9Query(String query){
		this.queryText=query;
	}
	
	public Alcove9Query copy(){
		try {
			Alcove9Query copy = (Alcove9Query)this.clone();
			copy.fieldQueries = new ArrayList<String>(this.fieldQueries);
			copy.fieldsToReturn = new ArrayList<String>(this.fieldsToReturn);
			copy.categoriesToReturn = new ArrayList<String>(this.categoriesToReturn);
			copy.securityTokens = new ArrayList<String>(this.securityTokens);
			return copy;
		} catch (CloneNotSupportedException ex) {
			Logger.getLogger(Alcove9Query.class.getName()).log(Level.SEVERE, null, ex);
		}
		return new Alcove9Query(this.queryText);
	}
	
	/**
	 * Method that returns a Http Query String representation
	 * @return 
	 */
	public String toQueryString(){
		StringBuilder sb= new StringBuilder();
		if(this.queryText.length()>0){
			sb.append("q=");
			try {
				sb.append(URLEncoder.encode(this.queryText, "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				Logger.getLogger(Alcove9Query.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		sb.append("&start=");
		sb.append(this.startingRow);
		sb.append("&rows=");
		sb.append(this.rowsToRetrieve);
		if(this.sortField!=null){
			sb.append("&sort=");
			try {
				sb.append(URLEncoder.encode(this.sortField, "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				Logger.getLogger(Alcove9Query.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		if(this.fieldQueries.size() > 0){
			for(String fieldQueryString : this.fieldQueries){
				sb.append("&flq=");
				try {
					sb.append(URLEncoder.encode(fieldQueryString, "UTF-8"));
				} catch (UnsupportedEncodingException ex) {
					Logger.getLogger(Alcove9Query.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
		if(this.fieldsToReturn.size()>0){
			sb.append("&fields=");
			sb.append(this.fieldsToReturn.get(0));
			for(int i=1;i<this.fieldsToReturn.size();i++){
				sb.append(",");
				sb.append(this.fieldsToReturn.get(i));
			}
		}
		if(this.categoriesToReturn.size()>0){
			sb.append("&cats=");
			sb.append(this.categoriesToReturn.get(0));
			for(int i=1;i<this.categoriesToReturn.size();i++){
				sb.append(",");
				sb.append(this.categoriesToReturn.get(i));
			}
		}
		return sb.toString();
	}

	public Alcove9Query setQueryText(String newQueryText){
		this.queryText = newQueryText;
		return this;
	}
	public Alcove9Query addFieldQuery(String newFieldQuery){
		this.fieldQueries.add(newFieldQuery);
		return this;
	}
	public Alcove9Query removeFieldQuery(String oldFieldQuery){
		for(int i=0;i<this.fieldQueries.size();i++){
			if(this.fieldQueries.get(i).equalsIgnoreCase(oldFieldQuery)){
				this.fieldQueries.remove(i);
				break;
			}
		}
		return this;
	}
	public Alcove9Query setStartingRow(int newStartingRow){
		this.startingRow = newStartingRow;
		return this;
	}
	public Alcove9Query setRowsToRetrieveRow(int newRowsToRetrieve){
		this.rowsToRetrieve = newRowsToRetrieve; 
		return this;
	}
	public static Alcove9Query parseHTTPRequest(HttpServletRequest request){
		Alcove9Query query = new Alcove9Query("*:*");
		if(request.getParameter("q")!=null){
			query.queryText=request.getParameter("q");
		}
		if(request.getParameter("fields")!=null){
			query.fieldsToReturn.addAll(Arrays.asList(request.getParameter("fields").split(",")));
		}
		if(request.getParameter("cats")!=null){
			query.categoriesToReturn.addAll(Arrays.asList(request.getParameter("cats").split(",")));
		}
		if(request.getParameter("flq")!=null){
			query.fieldQueries.addAll(Arrays.asList(request.getParameterValues("flq")));
		}
		if(request.getParameter("rows")!=null){
			query.rowsToRetrieve=(Integer.parseInt(request.getParameter("rows")));
		}
		if(request.getParameter("start")!=null){
			query.startingRow = Integer.parseInt(request.getParameter("start"));
		}
		if(request.getParameter("sort")!=null){
			query.sortField = request.getParameter("sort");
		}		
		return query;
	}

}
