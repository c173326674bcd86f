/*
 * Turns an HTTP status code into error text in two matching ways: getErrorMessage returns the
 * localized display string from Info.getDisplayString, and getErrorCode returns the lookup key
 * itself. Both switches cover the same six codes and fall back to "ErrorUnknown", so a new code
 * needs a case in each to keep the key and its message in step.
 */
package com.melralix.ui.service.http.exa;

import com.melralix.ui.util.Info;

import javax.servlet.http.HttpServletResponse;

/** * <p>Title: ExaHttpHelper</p> * <p>Description: ExaHttpHelper is a helper for http client.</p> */
public class ExaHttpHelper {

	public static final String HTTP_ERROR_BADREQUEST = "ExaHttpError400";
	public static String getErrorMessage(int errCode, String params) {
		switch (errCode) {
		// Only status 400 uses the shared constant, so its key is "ExaHttpError400" and not the
		// "HttpError" form of the other codes.
		case HttpServletResponse.SC_BAD_REQUEST:
			return Info.getDisplayString(HTTP_ERROR_BADREQUEST);
		case HttpServletResponse.SC_NO_CONTENT:
			return Info.getDisplayString("HttpError204");
		case HttpServletResponse.SC_NOT_FOUND:
			return Info.getDisplayString("HttpError404");
		case HttpServletResponse.SC_INTERNAL_SERVER_ERROR:
			return Info.getDisplayString("HttpError500");
		case HttpServletResponse.SC_UNAUTHORIZED:
			return Info.getDisplayString("HttpError401");
		case HttpServletResponse.SC_FORBIDDEN:
			return Info.getDisplayString("HttpError403");
		// Any code not listed, for example 302 or 503, yields the "ErrorUnknown" display string.
		default:
			return Info.getDisplayString("ErrorUnknown");
		}
	}

	public static String getErrorCode(int errCode) {
		switch (errCode) {
		case HttpServletResponse.SC_BAD_REQUEST:
			return HTTP_ERROR_BADREQUEST;
		case HttpServletResponse.SC_NO_CONTENT:
			return "HttpError204";
		case HttpServletResponse.SC_NOT_FOUND:
			return "HttpError404";
		case HttpServletResponse.SC_INTERNAL_SERVER_ERROR:
			return "HttpError500";
		case HttpServletResponse.SC_UNAUTHORIZED:
			return "HttpError401";
		case HttpServletResponse.SC_FORBIDDEN:
			return "HttpError403";
		default:
			return "ErrorUnknown";
		}
	}
}
