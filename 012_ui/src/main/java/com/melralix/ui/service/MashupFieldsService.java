/*
 * Turns the configured params into a query value read from a search hit: the first handleRequest
 * argument is the hit, and the query is the value of the first listed field that has one. Server
 * names pass through the inherited parseServers.
 */
package com.melralix.ui.service;

import com.melralix.ui.domain.xml.XMLHit;

import org.apache.commons.lang.StringUtils;

public class MashupFieldsService extends MashupRelService {

	private static final long serialVersionUID = 1L;
	@Override
	public String handleRequest(Object ... params) {
		// get the query from the parameters (field's name and so on)
		String query = getQuery(params[0]);
		if (StringUtils.isEmpty(query))
			return query;
		return query;
	}
	@Override
	public String getQuery(Object data) {
		
		String params = getParams();
		if (StringUtils.isEmpty(params))
			return null;
		return parseParams(params, data);
	}
	@Override
	public String getServers() {
		return parseServers(super.getServers());
	}
	@Override
	protected String parseParams(String params, Object data) {

		// For params "field:author, field:title" the hit's author meta is tried first, then its
		// display meta, and title is tried only if both are empty. Tokens not of the form
		// field:name are ignored; a non-XMLHit yields null, and no match yields an empty string.
		XMLHit hit = null;
		if (data instanceof XMLHit)
			hit = (XMLHit)data;
		if (hit == null)
			return null;
		String[] tokens = StringUtils.split(params, ",");
		StringBuilder ret = new StringBuilder();
		for (int idx = 0;idx < tokens.length;idx++) {
			String[] pair = StringUtils.split(tokens[idx], ":");
			if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("field")) {
				String val = hit.getMeta(pair[1].trim());
				if (StringUtils.isEmpty(val))
					val = hit.getDispMeta(pair[1].trim());
				if (StringUtils.isNotEmpty(val)) {
					ret.append(val.trim());
					break;
				}
			}
		}
		return ret.toString();
	}

}
