package com.melralix.ui.service.http;

/**
 * Holds status codes, the labels passed to Info.getDisplayString for each code, and the default
 * English messages.
 */
public class HttpConstants {
	
	/**
	 * 204 means success with no body, but it is handled with the error codes here.
	 */
	public static final int HTTP_ERRORCODE_NORESPONSE = 204;
	public static final int HTTP_ERRORCODE_BADREQUEST = 400;
	public static final int HTTP_ERRORCODE_UNAUTHROIZED = 401;
	public static final int HTTP_ERRORCODE_FORBIDDEN = 403;
	public static final int HTTP_ERRORCODE_NOTFOUND = 404;
	public static final int HTTP_ERRORCODE_INTERNALERROR = 500;
	
	/**
	 * Label used to retrieve the locale display string used to indicate the general error.
	 */
	public static final String HTTP_ERROR = "HttpError";
	
	/**
	 * Label used to retrieve the locate display string satisfying HTTP 204 error.
	 */
	public static final String HTTP_ERROR_NORESPONSE = "HttpError204";
	
	/**
	 * Label used to retrieve the locate display string satisfying HTTP 400 error.
	 */
	public static final String HTTP_ERROR_BADREQUEST = "HttpError400";
	
	/**
	 * Label used to retrieve the locate display string satisfying HTTP 401 error.
	 */
	public static final String HTTP_ERROR_UNAUTHROIZED = "HttpError401";
	
	/**
	 * Label used to retrieve the locate display string satisfying HTTP 403 error.
	 */
	public static final String HTTP_ERROR_FORBIDDEN = "HttpError403";
	
	/**
	 * Label used to retrieve the locate display string satisfying HTTP 404 error.
	 */
	public static final String HTTP_ERROR_NOTFOUND = "HttpError404";
	
	/**
	 * Label used to retrieve the locate display string satisfying HTTP 500 error.
	 */
	public static final String HTTP_ERROR_INTERNALERROR = "HttpError500";
	
	/**
	 * Default error message
	 */
	public static final String MSG_HTTP_ERROR_NORESPONSE = "The information is unavailable due to server issue.";
	/**
	 * MessageFormat fills {0} with the page parameter in HttpHelper.getErrorMessage. A single
	 * quote added to these texts must be doubled, or MessageFormat treats it as quoting.
	 */
	public static final String MSG_HTTP_ERROR_BADREQUEST = "The \"{0}\" page is unavailable or the request is malformed.";
	public static final String MSG_HTTP_ERROR_UNAUTHROIZED = "The \"{0}\" page is unavailable to you. Please consult the administrator for further assistant.";
	public static final String MSG_HTTP_ERROR_FORBIDDEN = "The \"{0}\" page is forbidden. Please consult the administrator for further assistant.";
	public static final String MSG_HTTP_ERROR_NOTFOUND = "The \"{0}\" URI does not match any page.";
	public static final String MSG_HTTP_ERROR_INTERNALERROR = "The server encountered an unexpected condition which prevented it from fullfilling your request.";
	/**
	 * Fallback for any code not listed above.
	 */
	public static final String MSG_HTTP_ERROR_UNKNOWN = "Unknown error";
	
	/**
	 * Label used to retrieved exception information.
	 */
	public static final String EXA_SECURITY_ERROR_INTERNALERROR = "ExaSecurityError500";

}
