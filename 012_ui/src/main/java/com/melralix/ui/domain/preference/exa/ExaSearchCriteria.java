/*
 * Builds search context and query strings for one search back end whose results sit under the
 * fixed SearchResponse path. getSearchContext drops the r and zr parameters from an encoded
 * context, and parseQuery supplies a default or prefixed query. Refinements here are cleared
 * rather than merged into the context.
 */
package com.melralix.ui.domain.preference.exa;

import com.melralix.ui.domain.preference.SearchCriteria;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

public class ExaSearchCriteria extends SearchCriteria {
	private static final long serialVersionUID = 1L;

	public static final String PATH = "/ResponseEnvelope/responses/SearchResponse";
	
	/**
	 * Decodes the context, removes each name=value pair whose name is r or zr, rejoins the rest
	 * with &, and URL-encodes the result again. For example, a=1&r=2&b=3 becomes a=1&b=3, which is
	 * returned as a%3D1%26b%3D3. Any exception leaves the original context unchanged.
	 */
	@Override
	public String getSearchContext(String context) {
		if (StringUtils.isEmpty(context)) {
			return context;
		}
		try {
			String tmp = URLDecoder.decode(context, "UTF-8");
			String[] tokens = StringUtils.split(tmp, "&");
			int len = tokens.length;
			String[] pairs;
			if (len > 0) {
				StringBuilder sb = new StringBuilder();
				for (int idx = 0; idx < len; idx++) {
					pairs = StringUtils.split(tokens[idx], "=");
					if (pairs[0].equals("r") || pairs[0].equals("zr")) {
						continue;
					}
					if (sb.length() != 0) {
						sb.append("&");
					}
					sb.append(tokens[idx]);
				}
				tmp = URLEncoder.encode(sb.toString(), "UTF-8");
				context = tmp;
			}
		} catch (Exception ex) {
		}
		return context;
	}

	@Override
	public void removeContext(String type) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void resetParameters() {
		setRefine(null);
		setRefinements(null);		
	}

	@Override
	public String getRootPath() {
		return PATH;
	}

	@Override
	public String getFullContext() {
		return getContext();
	}

	@Override
	protected String parseQuery(String query) {
		if (StringUtils.isEmpty(query)) {
			return "corporate/tree:Top";
		}
		// A query that starts with OR or AND, in any case, gets the default scope prepended so the
		// operator has a left operand. For example, "AND foo" becomes "corporate/tree:Top AND
		// foo". The checks are plain prefix tests, so a word like ORANGE also matches.
		if (query.length() >= 2 && query.substring(0, 2).equalsIgnoreCase("OR")) {
			return "corporate/tree:Top " + query;
		}
		if (query.length() >= 3 && query.substring(0, 3).equalsIgnoreCase("AND")) {
			return "corporate/tree:Top " + query;
		}
		return query;
	}

	@Override
	public boolean isRecursiveCategorySelect() {
		return false;
	}

}
