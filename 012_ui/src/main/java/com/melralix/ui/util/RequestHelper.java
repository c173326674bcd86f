/*
 * Static request helpers: one maps the User-Agent header to CSS body class names, one builds the
 * scheme-and-host base URL and honours a proxy's forwarded host, and one reads a single value from
 * a request parameter map.
 */
package com.melralix.ui.util;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RequestHelper {
    
    /**
     * The first matching test wins, so the order matters: Chrome user agents also contain "Safari"
     * and are tested first, and "Firefox/" comes before the more general "Gecko/". For example,
     * "…Chrome/… Safari/…" gives "modern chrome". A missing or unmatched header gives "".
     */
    public static String getBrowserBodyClass(HttpServletRequest request) {
    
        String userAgent = request.getHeader("user-agent");
        if (userAgent == null) {
            return "";
            
        } else if (userAgent.contains("MSIE 6.0")) {
            return "legacy-ie ie6";
            
        } else if (userAgent.contains("MSIE 7.0")) {
            return "legacy-ie ie7";
            
        } else if (userAgent.contains("MSIE 8.0")) {
            return "modern ie8";
            
        } else if (userAgent.contains("Firefox/")) {
            return "modern gecko firefox";
            
        } else if (userAgent.contains("Chrome/")) {
            return "modern chrome";
            
        } else if (userAgent.contains("Safari")) {
            return "modern webkit safari";
            
        } else if (userAgent.contains("Gecko/")) {
            return "modern gecko";
            
        } else if (userAgent.contains("WebKit/")) {
            return "modern webkit";
            
        } else if (userAgent.contains("KHTML/")) {
            return "modern webkit";
            
        } else if (userAgent.contains("Opera/")) {
            return "modern opera";
            
        }
        
        return "";
    }
    
    /**
     * Returns the server url of the servlet. Example: http://localhost:8080
     * @param request
     * @return serverUrl
     */
    public static String getServerUrl(HttpServletRequest request) {
    
        String serverUrl = null;
        String forwardedHosts = request.getHeader("x-forwarded-host");
        if (forwardedHosts != null) {
            // Behind a proxy. Take the first host entry here.
            serverUrl = request.getScheme() + "://" + forwardedHosts.split(", ")[0];
        } else {
            serverUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
        }
        
        return serverUrl;
    }
    
    /**
     * Get the param value for the provided key.
     * @param params
     * @param key
     * @return paramValue
     */
    public static String getParamValue(Map params, Object key) {
        // Values from a servlet parameter map are arrays. A one-element array is unwrapped, for
        // example ["x"] to "x"; an empty or longer array throws; any other value is returned
        // through toString.
        Object val = params.get(key);
        if (val == null) {
            return null;
            
        } else if (val instanceof Object[]) {
        
            Object[] arr = (Object[]) val;
            if (arr.length == 1) {
                return arr[0].toString();
            }
            
            throw new IllegalArgumentException("Need to address array parameters");
            
        } else {
            return val.toString();
        }
    }
}
