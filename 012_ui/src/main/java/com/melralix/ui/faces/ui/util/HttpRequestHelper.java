/*
 * Wraps the current servlet request and response so that view code can read parameters and build a
 * link back to the requested page. setServlets must run before any reader, and setHref must supply
 * the Href that getHref(boolean) fills in. getHref(boolean) combines the two: it takes the request
 * URI, passes it through the response's URL encoding, and, when asked, copies in the request
 * parameters as encoded by getParameterMap.
 */
package com.melralix.ui.faces.ui.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.UnhandledException;

public class HttpRequestHelper implements RequestHelper {

	/**
	 * Transient, so after deserialization both servlet references are null until setServlets runs
	 * again.
	 */
	private transient HttpServletRequest _req = null;
	private transient HttpServletResponse _res = null;

	private Href _href = null;

	public HttpRequestHelper() {
	}

	public HttpRequestHelper(HttpServletRequest req, HttpServletResponse res) {
		this.setServlets(req, res);
	}

	/**
	 * Both fields are cleared first, so passing non-HTTP objects leaves them null rather than
	 * holding the previous request.
	 */
	public void setServlets(ServletRequest req, ServletResponse res) {
        _req = null;
        _res = null;
        if (req instanceof HttpServletRequest) {
        	_req = (HttpServletRequest)req;
        }
        if (res instanceof HttpServletResponse) {
        	_res = (HttpServletResponse)res;
        }
    }

	public Href getHref() {
		return _href;
	}

	/**
	 * Mutates and returns the single held Href, so every caller shares the result; a later call
	 * replaces the URL and, if parameterized, the whole parameter map.
	 */
	public Href getHref(boolean parameterized) {
		String requestURI = _req.getRequestURI();
		_href.setFullUrl(_res.encodeURL(requestURI));
		if (parameterized) {
			_href.setParameterMap(this.getParameterMap());
		}
		return _href;
	}

	public void setHref(Href href) {
		_href = href;
	}

	public String getParameter(String key) {
		return _req.getParameter(key);
	}

	/**
	 * Returns null when the parameter is absent; a non-numeric value such as "12a" lets
	 * NumberFormatException reach the caller.
	 */
	public Integer getIntParameter(String key) {
		String value = _req.getParameter(key);
		Integer intParam = null;
		if (value != null) {
			try {
				intParam = new Integer(value);
			}
			catch (NumberFormatException e){
				throw e;
			}
		}

		return intParam;
	}


	/**
	 * Builds a fresh map of name to URL-encoded values using the response's character encoding, or
	 * "UTF8" when none is set. For example, "a b&c" becomes "a+b%26c". A missing values array
	 * becomes an empty array, and a null element becomes an empty string before encoding.
	 */
	public Map getParameterMap() {
		Map<String, Object[]> map = new HashMap<String, Object[]>();
		Enumeration<String> parametersName = _req.getParameterNames();
		while (parametersName.hasMoreElements()) {
			String paramName = parametersName.nextElement();
			_req.getParameter(paramName);
			String originalValues[] = (String[]) ObjectUtils.defaultIfNull(_req.getParameterValues(paramName), new String[0]);
			String[] values = new String[originalValues.length];
			for(int i=0; i<values.length; i++) {
				try {
					values[i] = URLEncoder.encode(StringUtils.defaultString(originalValues[i]), StringUtils.defaultString(_res.getCharacterEncoding(), "UTF8"));
				} catch (UnsupportedEncodingException e) {
					throw new UnhandledException(e);
				}
			}
			map.put(paramName, values);
		}
		return map;
	}

}
