/*
 * Keeps a small subset of Settings in a "userPreferences" cookie. retrieve looks up that cookie on
 * the request and hands its value to the parser, or falls back to getDefaultPreferences when it is
 * absent. store serializes the ui language, query language and view type into "key#value&" chunks
 * and adds the cookie to the response.
 */
package com.melralix.ui.domain.preference;

import com.melralix.ui.domain.SupportedUiLanguage;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StaticCookiePreferencesManager {

	public static void getDefaultPreferences(HttpServletRequest request, Settings prefs) {
		String locale = request.getLocale().getLanguage();
		if(SupportedUiLanguage.isSupported(locale)) {
		}
	}
	
	public static void retrieve(HttpServletRequest request, Settings prefs) {

		if (request == null) {
			return;
		}

		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return;
		}

		Cookie prefsCookie = null;
		// The first cookie with this exact name is used, and any later duplicates are ignored.
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals("userPreferences")) {
				prefsCookie = cookie;
				break;
			}
		}

		if (prefsCookie != null) {
			String prefsSerialized = prefsCookie.getValue();
			unserializePrefences(prefsSerialized, prefs);
		}
		else {
			getDefaultPreferences(request, prefs);
		}
	}

	public
	static void store(Settings prefs, HttpServletRequest request, HttpServletResponse response) {

		String serialization = serializePrefences(prefs);

		Cookie cookie = new Cookie("userPreferences", serialization);
		cookie.setPath(request.getContextPath()); // application context path
		cookie.setMaxAge(60 * 60 * 24 * 365); // one year

		response.addCookie(cookie);

		return;
	}

	private static String serializePrefences(Settings prefs) {
		StringBuilder builder = new StringBuilder();
		
		// getLocale() must be non-null here. The enumerated values are appended through
		// String.valueOf, so a null one is written as "null".
		builder.append("uiLanguage#").append(prefs.getLocale().getLanguage()).append("&");
		builder.append("queryLanguage#").append(prefs.getQueryLanguage()).append("&");
		builder.append("viewType#").append(prefs.getViewType()).append("&");

		return builder.toString();
	}

	/**
	 * The whole value is ignored unless splitting on "&" yields exactly three chunks. Chunks that
	 * are not a single key#value pair are skipped.
	 */
	private static void unserializePrefences(String serialization, Settings prefs) {

		// The trailing "&" written by serializePrefences leaves an empty last piece, which
		// String.split drops, so a stored value splits into three chunks.
		String[] chunks = serialization.split("&");
		if (chunks.length != 3) {
			return;
		}

		for (String chunk : chunks) {

			String[] keyValue = chunk.split("#");

			if(keyValue.length != 2) {
				continue ;// Bad cookie contents, skip this entry.
			}

			if(keyValue[0].equals("uiLanguage")) {
				
			}
			else if(keyValue[0].equals("queryLanguage")) {
				
			}
			else if(keyValue[0].equals("viewType")) {
				
			}
		}
	}
}
