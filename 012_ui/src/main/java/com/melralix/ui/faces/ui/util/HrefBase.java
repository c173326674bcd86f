/*
 * Keeps a link as a base URL, an insertion-ordered map from each parameter name to an array of
 * values, and an anchor. setFullUrl fills these from a URL string and toString joins them back.
 * Adding a value to a name that already exists copies the array into a new one that is one longer,
 * so arrays handed out earlier keep their contents. clone copies the map and each array, so the
 * copy's parameters can change without affecting the original.
 */
package com.melralix.ui.faces.ui.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A link: base URL, parameters (a name may carry several values) and anchor. Values are kept as
 * they appear in a URL, i.e. already encoded. toString gives the full URL.
 */
public class HrefBase implements Href {

	private static final long serialVersionUID = 1L;

	private String _baseUrl = "";
	private String _anchor = null;
	/**
	 * Order of first insertion is the order toString writes parameters in; adding another value
	 * for a name keeps the name's original position.
	 */
	private Map<String, Object[]> _params = new LinkedHashMap<String, Object[]>();

	public HrefBase() {
	}

	public void clear() {
		_params.clear();
		// The base URL is kept; only the parameters and the anchor are reset.
		_anchor = null;
	}

	public boolean isParameterized() {
		return !_params.isEmpty();
	}

	public Object[] getParameter(String name) {
		return _params.get(name);
	}

	public Href addParameter(String name, Object value) {
		Object[] vals = _params.get(name);
		Object[] added;
		if (vals == null) {
			added = new Object[] { value };
		} else {
			added = new Object[vals.length + 1];
			System.arraycopy(vals, 0, added, 0, vals.length);
			added[vals.length] = value;
		}
		_params.put(name, added);
		return this;
	}

	public Href addParameter(String name, int value) {
		return addParameter(name, String.valueOf(value));
	}

	public void removeParameter(String name) {
		_params.remove(name);
	}

	public Map<String, Object[]> getParameterMap() {
		return _params;
	}

	/**
	 * Replaces the parameters; the new ones go through addParameterMap.
	 */
	public void setParameterMap(Map<String, Object[]> map) {
		_params.clear();
		addParameterMap(map);
	}

	public void addParameterMap(Map<String, Object[]> params) {
		if (params != null) {
			// putAll replaces the array of a name already present instead of appending to it, and
			// keeps the caller's arrays rather than copies of them.
			_params.putAll(params);
		}
	}

	public String getBaseUrl() {
		return _baseUrl;
	}

	/**
	 * Splits a URL into base, parameters and anchor, e.g. "/a?x=1&x=2#top".
	 */
	public void setFullUrl(String url) {
		clear();
		String rest = StringUtils.defaultString(url);
		int idx = rest.indexOf('#');
		// The anchor is cut off first, so a '?' after the '#' is not read as a query. E.g.
		// "/a?x=1&x=2#top" gives anchor "top", x with ["1", "2"], and base "/a".
		if (idx != -1) {
			_anchor = rest.substring(idx + 1);
			rest = rest.substring(0, idx);
		}
		idx = rest.indexOf('?');
		if (idx != -1) {
			// StringUtils.split drops empty tokens, so "/a?&&x=1" adds only x. A pair without '='
			// is added with the value "".
			for (String pair : StringUtils.split(rest.substring(idx + 1), '&')) {
				int eq = pair.indexOf('=');
				if (eq == -1) {
					addParameter(pair, "");
				} else {
					addParameter(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			rest = rest.substring(0, idx);
		}
		_baseUrl = rest;
	}

	public String getAnchor() {
		return _anchor;
	}

	public void setAnchor(String anchor) {
		_anchor = anchor;
	}

	@Override
	public Object clone() {
		try {
			HrefBase copy = (HrefBase) super.clone();
			copy._params = new LinkedHashMap<String, Object[]>();
			for (Map.Entry<String, Object[]> entry : _params.entrySet()) {
				copy._params.put(entry.getKey(), entry.getValue().clone());
			}
			return copy;
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(_baseUrl);
		char sep = '?';
		for (Map.Entry<String, Object[]> entry : _params.entrySet()) {
			for (Object val : entry.getValue()) {
				// A null value is written as an empty value, e.g. "name=". The first pair gets '?'
				// and every later one gets '&'.
				sb.append(sep).append(entry.getKey()).append('=').append(val == null ? "" : val);
				sep = '&';
			}
		}
		// Neither a null anchor nor an empty one adds a '#'.
		if (StringUtils.isNotEmpty(_anchor)) {
			sb.append('#').append(_anchor);
		}
		return sb.toString();
	}
}
