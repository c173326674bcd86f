/*
 * Turns a query object into a SolrJ query, sends it to a Solr server over HTTP, and maps the reply
 * back into the response, row and category types. doQuery sets, in order, the access filter, the
 * main query, the returned fields, facets, highlighting, sort and paging, then runs one request
 * and copies out totals, documents, highlight snippets and facet counts. The server client is
 * created once in the constructor and reused for every call. escapeSolrCharacters
 * backslash-escapes query syntax so that security tokens are matched literally inside quoted
 * terms.
 */
package com.melralix.common.search.controllers;

import com.melralix.common.search.Alcove9Category;
import com.melralix.common.search.Alcove9Query;
import com.melralix.common.search.Alcove9QueryResponse;
import com.melralix.common.search.Alcove9ResultRow;
import com.melralix.common.search.CategoryValue;
import com.melralix.common.search.SearchController;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;

/**
 * Implementation of SearchController interface that interacts with a Solr search server. 
 * 
 */
public class SolrSearchController implements SearchController {

	//fields for connection
	SolrServer solrServer;
	
	//private Static Fields
	private static int FACET_LIMIT = 10;
	
	/**
	 * Field names for the access filter: documents with ispublic true and no security value are
	 * open to all, and the rest need a matching security token.
	 */
	private static String SECURITY_FIELD_NAME = "security";
	private static String ISPUBLIC_FIELD_NAME = "ispublic";

	/**
	 * Constructs a connection to a Solr Server to execute queries against.
	 *
	 * @param solrIndex URL to the solr server
	 */
	public SolrSearchController(String solrIndex) throws MalformedURLException {
		// The client is built from the given base URL, and a malformed URL surfaces as
		// MalformedURLException from this constructor.
		solrServer = new CommonsHttpSolrServer(solrIndex);
	}

	/**
	 * doQuery executes a call to this queryController's search engine, and returns the results
	 *
	 * @param query Alcove9Query to be processed
	 * @return Alcove9QueryResponse result of the query
	 */
	@Override
	public Alcove9QueryResponse doQuery(Alcove9Query query) {
		Alcove9QueryResponse returnResponse = new Alcove9QueryResponse();
		SolrQuery sQuery = new SolrQuery();

		////Build Security Filter Queries
		if(query.securityEnabled){
			// With tokens present, the filter admits public documents that have no security value,
			// or documents whose security field holds any listed token. Example: tokens a and b:c
			// give ((ispublic:true AND NOT security:*) OR security:("a" "b\:c" )).
			if (query.securityTokens.size() > 0) {
				StringBuilder securityFilterString = new StringBuilder();
				securityFilterString.append("((");
				securityFilterString.append(ISPUBLIC_FIELD_NAME);
				securityFilterString.append(":true AND NOT ");
				securityFilterString.append(SECURITY_FIELD_NAME);
				securityFilterString.append(":*) OR ");
				securityFilterString.append(SECURITY_FIELD_NAME);
				securityFilterString.append(":(");
				for (int st = 0; st < query.securityTokens.size(); st++) {
					securityFilterString.append("\"");
					securityFilterString.append(escapeSolrCharacters(query.securityTokens.get(st)));
					securityFilterString.append("\"");
					if (st != query.securityTokens.size()) {
						securityFilterString.append(" ");
					}
				}
				securityFilterString.append("))");
				sQuery.addFilterQuery(securityFilterString.toString());
			} else {
				// With no tokens only public documents pass; when securityEnabled is false, no
				// filter is added at all.
				sQuery.addFilterQuery("ispublic:true");
			}
		}

		////Setup the query
		StringBuilder fullQueryString = new StringBuilder();
		// Field queries are joined with AND, and the query text is appended as a last AND clause.
		// Example: field queries type:doc and lang:en with text cat give type:doc AND lang:en AND
		// cat. Empty text adds nothing, leaving just the joined field queries.
		for (String q : query.fieldQueries) {
			if (fullQueryString.length() > 0) {
				fullQueryString.append(" AND ");
			}
			fullQueryString.append(q);
		}
		//check to see if there are filter queries before we add query text clause
		if (fullQueryString.length() > 0 && query.queryText.length() > 0) {
			fullQueryString.append(" AND ");
		}
		fullQueryString.append(query.queryText);
		sQuery.setQuery(fullQueryString.toString());

		////What fields to return with query
		//standard return fields
		sQuery.addField("id");
		// id and title are always requested because the row mapping below reads both; the caller's
		// fields are added after them.
		sQuery.addField("title");
		//returnFields
		for (String qField : query.fieldsToReturn) {
			sQuery.addField(qField);
		}
		//Category/Facet Fields
		for (String cField : query.categoriesToReturn) {
			// Each category becomes a facet field that reports at most FACET_LIMIT values, each
			// matching at least one document.
			sQuery.setFacetMinCount(1);
			sQuery.setFacetLimit(FACET_LIMIT);
			sQuery.addFacetField(cField);
		}

		////Setup Highlighting
		sQuery.setHighlight(true).setHighlightSnippets(1);
		// One highlight snippet of about 100 characters from the content field becomes each row's
		// summary.
		sQuery.setHighlightFragsize(100);
		sQuery.addHighlightField("content");

		////ADD SORT
		if (query.sortField != null) {
			// The sort is always descending on the named field.
			sQuery.addSortField(query.sortField, SolrQuery.ORDER.desc);
		}

		////Set what rows to return
		sQuery.setStart(query.startingRow);
		sQuery.setRows(query.rowsToRetrieve);

		try {
			QueryResponse sResponse;
			// A SolrServerException is logged and rethrown as a RuntimeException, so callers get
			// either a full response or an unchecked failure.
			sResponse = solrServer.query(sQuery);

			////Construct the return totals
			returnResponse.totalFound = sResponse.getResults().getNumFound();
			// totalFound counts all matches, while rowsReturned counts only the documents in this
			// page.
			returnResponse.rowsReturned = sResponse.getResults().size();
			returnResponse.elapsedTime = sResponse.getElapsedTime();

			////Construct the result rows
			//Fill the return results with the values returned
			ArrayList<Alcove9ResultRow> resultRows = new ArrayList<Alcove9ResultRow>(sResponse.getResults().size());
			for (SolrDocument d : sResponse.getResults()) {
				//Construct the row from the standard fields
				String id = (String) d.getFieldValue("id");
				String title = (String) d.getFirstValue("title");
				String summaryText = "";
				// Highlighting is looked up by document id, and when content gave no snippet the
				// summary stays empty.
				if (sResponse.getHighlighting().get(id).get("content") != null) {
					summaryText = sResponse.getHighlighting().get(id).get("content").get(0);
				}
				Alcove9ResultRow newRow = new Alcove9ResultRow(id, title, summaryText);

				//Add meta tags, for returned values
				for (String key : d.getFieldValuesMap().keySet()) {
					// Every returned field, id and title included, is also copied into the
					// metadata map with each value turned into a string, so multi-valued fields
					// keep all their entries.
					ArrayList<String> values = new ArrayList<String>(1);
					for (Object v : d.getFieldValues(key)) {
						values.add(v.toString());
					}
					newRow.setMetaValue(key, values.toArray(new String[0]));
				}

				resultRows.add(newRow);
			}

			//add the result rows
			returnResponse.resultRows = resultRows.toArray(new Alcove9ResultRow[resultRows.size()]);

			////Deal with categories
			if (sResponse.getFacetFields() != null) {
				// resultCategories stays null when the reply has no facet data, and a facet with
				// no values is left out. The display name and field name are both the facet field
				// name.
				ArrayList<Alcove9Category> resultCategories = new ArrayList<Alcove9Category>(sResponse.getFacetFields().size());
				for (FacetField f : sResponse.getFacetFields()) {

					if (f.getValues() != null) {
						Alcove9Category newCategory = new Alcove9Category(f.getName(), f.getName());
						for (FacetField.Count c : f.getValues()) {
							// Each value keeps its count and a filter query string from SolrJ that
							// can be sent back to narrow the search.
							newCategory.values.add(new CategoryValue(c.getName(), c.getCount(), c.getAsFilterQuery()));
						}
						resultCategories.add(newCategory);
					}
				}
				returnResponse.resultCategories = resultCategories.toArray(new Alcove9Category[resultCategories.size()]);
			}
		} catch (SolrServerException ex) {
			Logger.getLogger(SolrSearchController.class.getName()).log(Level.SEVERE, null, ex);
			throw new RuntimeException("Search query failed", ex);
		}
		return returnResponse;
	}

	/**
	 * Puts a backslash before each Lucene query operator character. & and | are escaped only when
	 * the next character is the same, since only the pairs are operators, and the second of the
	 * pair is copied as is. Example: a&&b becomes a\&&b, while a&b stays a&b.
	 */
	public static String escapeSolrCharacters(String inputString) {
		StringBuilder outputString = new StringBuilder(inputString.length() + 5);

		char[] inputArray = inputString.toCharArray();

		for (int i = 0; i < inputArray.length; i++) {
			switch (inputArray[i]) {
				case ':':
				case '-':
				case '+':
				case '*':
				case '?':
				case '!':
				case '(':
				case ')':
				case '{':
				case '}':
				case '[':
				case ']':
				case '^':
				case '"':
				case '~':
				case '\\':
					outputString.append("\\");
					outputString.append(inputArray[i]);
					break;
				case '&':
					if (i < inputArray.length - 1 && inputArray[i + 1] == '&') {
						outputString.append("\\");
						outputString.append(inputArray[i]);
					} else {
						outputString.append(inputArray[i]);
					}
					break;
				case '|':
					if (i < inputArray.length - 1 && inputArray[i + 1] == '|') {
						outputString.append("\\");
						outputString.append(inputArray[i]);
					} else {
						outputString.append(inputArray[i]);
					}
					break;
				default:
					outputString.append(inputArray[i]);
			}

		}
		return outputString.toString();
	}
}
