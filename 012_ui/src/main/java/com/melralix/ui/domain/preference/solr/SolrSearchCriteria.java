/*
 * Keeps Solr search state as a semicolon-separated context plus one pending refine. setRefine
 * toggles a refine: a refine already in the context is removed, and a new one is stored after the
 * previous refine is folded into the context. setRefinements and addRefinement feed comma lists
 * through setRefine. removeContext drops entries by type prefix, and getFullContext joins the
 * context and the pending refine.
 */
package com.melralix.ui.domain.preference.solr;

import com.melralix.ui.domain.DateLabel;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.domain.solr.SolrDateLabel;

import org.apache.commons.lang.StringUtils;

public class SolrSearchCriteria extends SearchCriteria {
	private static final long serialVersionUID = 1L;
	public static final String PATH = "/response";

	@Override
	public String getSearchContext(String context) {
		return context;
	}

	/**
	 * Merges the pending refine into the context with a semicolon, then clears it. For example,
	 * context +a with refine +b becomes context +a;+b. The overridden setRefine(null) only stores
	 * null and does not call back here.
	 */
	@Override
	public void resetParameters() {
		StringBuilder sb = new StringBuilder();
		String tmp = getContext();
		if (StringUtils.isNotEmpty(tmp)) {
			sb.append(tmp);
		}
		tmp = getRefine();
		if (StringUtils.isNotEmpty(tmp)) {
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(tmp);
		}
		if (sb.length() > 0) {
			setContext(sb.toString());
		}
		setRefine(null);
		setRefinements(null);
	}

	@Override
	public String getRootPath() {
		return PATH;
	}

	@Override
	public String getFullContext() {
		StringBuilder sb = new StringBuilder();
		String tmp = getContext();
		if (StringUtils.isNotEmpty(tmp)) {
			sb.append(tmp);
		}
		tmp = getRefine();
		if (StringUtils.isNotEmpty(tmp)) {
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(tmp);
		}
		return sb.toString();
	}
	
	/**
	 * A non-empty refine is checked against the context tokens after any trailing * is dropped. A
	 * token matches when it is a one-character prefix followed by that path, with or without a
	 * trailing *. For example, with context +cat/a;+src/x and refine cat/a*, +cat/a matches: the
	 * context becomes +src/x and the refine becomes null.
	 */
	@Override
	public void setRefine(String refine) {
		boolean refined = false;
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotEmpty(refine)) {
			String context = getContext();
			if (StringUtils.isNotEmpty(context)) {
				String[] tokens = StringUtils.split(context, ";");
				String refinePath = refine.endsWith("*") ? refine.substring(0, refine.length() - 1) : refine;
				int index;
				for (int idx = 0; idx < tokens.length; idx++) {
					index = tokens[idx].indexOf(refinePath);
					if (index == 1 && (tokens[idx].length() == refinePath.length() + 1
							|| tokens[idx].substring(refinePath.length() + 1).equals("*"))) {
						refined = true;
					} else {
						if (sb.length() > 0) {
							sb.append(";");
						}
						sb.append(tokens[idx]);
					}
				}
			}
		}
		// With no match, the current refine is folded into the context first, so a new refine
		// never discards the old one.
		if (refined == false) {
			if (refine != null) {
				resetParameters();
			}
			super.setRefine(refine);
		} else {
			setContext(sb.toString());
			super.setRefine(null);
		}
	}

	/**
	 * Each comma-separated entry is trimmed and applied in order. For example, "a, b" leaves a in
	 * the context and b as the pending refine. Non-empty input never reaches super.setRefinements.
	 */
	@Override
	public void setRefinements(String refinements) {
		if (StringUtils.isEmpty(refinements)) {
			super.setRefinements(refinements);
			return;
		}
		String[] refines = StringUtils.split(refinements, ",");
		for (int idx = 0; idx < refines.length; idx++) {
			setRefine(refines[idx].trim());
		}
	}

	@Override
	public void addRefinement(String refinement) {
		setRefinements(refinement);
	}

	@Override
	public boolean isRecursiveCategorySelect() {
		return true;
	}

	@Override
	public void addContext(String cxt) {
		String context = getContext();
		if (StringUtils.isNotEmpty(context)) {
			setContext(context + ";" + cxt);
		} else {
			setContext(cxt);
		}
	}

	/**
	 * The type is lowercased and compared against each token after one leading + or - is removed.
	 * Every token that starts with the type is dropped, and the context is written back only if at
	 * least one was removed.
	 */
	@Override
	public void removeContext(String type) {
		String context = getContext();
		if (StringUtils.isEmpty(context)) {
			return;
		}
		type = type.toLowerCase();
		String[] tokens = StringUtils.split(context, ";");
		StringBuilder sb = new StringBuilder();
		String token;
		boolean found = false;
		for (int idx = 0; idx < tokens.length; idx++) {
			token = tokens[idx];
			if ((token.charAt(0) == '+') || (token.charAt(0) == '-')) {
				token = token.substring(1);
			}
			if (!token.startsWith(type)) {
				if (sb.length() > 0) {
					sb.append(";");
				}
				sb.append(tokens[idx]);
			} else {
				found = true;
			}
		}
		if (found) {
			setContext(sb.toString());
		}
	}

	@Override
	protected DateLabel createDateLabel(String name, String val) {
		if (StringUtils.isEmpty(val)) {
			return null;
		}
		return new SolrDateLabel(name, val);
	}

	/**
	 * An empty query becomes the URL-encoded form of *:*, which in Solr query syntax matches all
	 * documents.
	 */
	@Override
	protected String parseQuery(String query) {
		if (StringUtils.isEmpty(query)) {
			return "*%3a*";
		}
		return query;
	}
}
