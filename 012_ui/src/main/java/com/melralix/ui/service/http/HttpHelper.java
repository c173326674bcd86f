package com.melralix.ui.service.http;

import com.melralix.ui.util.Info;

import java.text.MessageFormat;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static helpers for status messages and cookies.
 */
public class HttpHelper {
	
	public static final String LOGOUT_MANUALLY = "logout_manually";
	public static final String RELOAD_NEEDED = "reload_needed";
	
	/**
	 * get locale error information by the error code.
	 * 
	 * @param errCode
	 * @param param
	 * @return
	 */
	public static String getLocaleErrorMessage(int errCode, String param){
		
		String ret = "";
		
		// Localized variant. Codes not listed map to the "ErrorUnknown" display string.
		switch(errCode){			
			case HttpConstants.HTTP_ERRORCODE_NORESPONSE:
				ret = Info.getDisplayString(HttpConstants.HTTP_ERROR_NORESPONSE);
				break;
			case HttpConstants.HTTP_ERRORCODE_BADREQUEST:
				ret = Info.getDisplayString(HttpConstants.HTTP_ERROR_BADREQUEST);
				break;
			case HttpConstants.HTTP_ERRORCODE_UNAUTHROIZED:
				ret = Info.getDisplayString(HttpConstants.HTTP_ERROR_UNAUTHROIZED);
				break;
			case HttpConstants.HTTP_ERRORCODE_FORBIDDEN:
				ret = Info.getDisplayString(HttpConstants.HTTP_ERROR_FORBIDDEN);
				break;
			case HttpConstants.HTTP_ERRORCODE_NOTFOUND:
				ret = Info.getDisplayString(HttpConstants.HTTP_ERROR_NOTFOUND);
				break;
			case HttpConstants.HTTP_ERRORCODE_INTERNALERROR:
				ret = Info.getDisplayString(HttpConstants.HTTP_ERROR_INTERNALERROR);
				break;
			default:
				ret = Info.getDisplayString("ErrorUnknown");
				break;
		}
		
		return ret;
	}
	
	/**
	 * get error information by the error code.
	 * 
	 * @param errCode
	 * @param param
	 * @return
	 */
	public static String getErrorMessage(int errCode, String param){
		
		String ret = "";
		
		// Only 400, 401, 403 and 404 put param into the text. For example, 404 with "home" gives:
		// The "home" URI does not match any page.
		switch(errCode){
		
			case HttpConstants.HTTP_ERRORCODE_NORESPONSE:
				ret = HttpConstants.MSG_HTTP_ERROR_NORESPONSE;
				break;
			case HttpConstants.HTTP_ERRORCODE_BADREQUEST:
				ret = MessageFormat.format(HttpConstants.MSG_HTTP_ERROR_BADREQUEST, param);
				break;
			case HttpConstants.HTTP_ERRORCODE_UNAUTHROIZED:
				ret = MessageFormat.format(HttpConstants.MSG_HTTP_ERROR_UNAUTHROIZED, param);
				break;
			case HttpConstants.HTTP_ERRORCODE_FORBIDDEN:
				ret = MessageFormat.format(HttpConstants.MSG_HTTP_ERROR_FORBIDDEN, param);
				break;
			case HttpConstants.HTTP_ERRORCODE_NOTFOUND:
				ret = MessageFormat.format(HttpConstants.MSG_HTTP_ERROR_NOTFOUND, param);
				break;
			case HttpConstants.HTTP_ERRORCODE_INTERNALERROR:
				ret = HttpConstants.MSG_HTTP_ERROR_INTERNALERROR;
				break;
			default:
				ret = HttpConstants.MSG_HTTP_ERROR_UNKNOWN;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Get cookie in current http request object.
	 * 
	 * @param req
	 * @param key
	 * @return
	 */
	public static Cookie getCookie(HttpServletRequest req, String key) {
		
		if (req == null)
			return null;
		
		Cookie[] cookies = req.getCookies();
		
		if (cookies == null)
			return null;
		
		// Returns the first cookie whose name equals key exactly, including case. Returns null
		// when req, the cookie array or a match is missing.
		for (Cookie cookie:cookies ){
			
			 if (cookie.getName().equals(key))
				 return cookie;
		}
		
		return null;
		
	}

	/**
	 * Add cookie info into http response object.
	 * If expire time is not set, the maxage will be set as '-1'. which means
	 * the cookies will be removed after the browser is closed.
	 * 
	 * @param resp
	 * @param key
	 * @param val
	 * @param expiry expire time 
	 */
	public static void addCookie(HttpServletResponse resp, String key, String val, Date expiry){
		if (resp == null)
			return;
		
		Cookie cookie = new Cookie(key, val);
		// Max age is in seconds, and -1 makes a cookie the browser drops on close. The Date's
		// milliseconds left until it are divided by 1000 and cast to int, so 1,500,999 ms becomes 1500.
		cookie.setMaxAge(expiry == null ? -1 : (int)Math.max(0, (expiry.getTime() - System.currentTimeMillis())/1000));
		//Add path definition to get the cookie stored
		cookie.setPath("/");//root path
		resp.addCookie(cookie);
	}
	
	/**
	 * Replace the cookie matching the key with an empty value.
	 * 
	 * @param resp
	 * @param key
	 */
	public static void eraseCookie(HttpServletResponse resp, String key){
		// The cookie is replaced by an empty value with max age -1 and path "/", the same path
		// addCookie sets.
		addCookie(resp, key, "", null);
	}
}
