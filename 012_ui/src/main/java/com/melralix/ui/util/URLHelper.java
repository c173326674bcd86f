/*
 * Static URL helpers: extract and decode the last segment of a path, check whether a URL can be
 * fetched, fetch its content, and test for an http or https prefix.
 */
package com.melralix.ui.util;

import com.melralix.ui.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;

public class URLHelper {
    
    /**
     * Returns the URL-decoded last segment of the given path or URL, after the last "/" or "\".
     */
    public static String getOnlyFilename(String filename) throws UnsupportedEncodingException {
        
        if (StringUtils.isEmpty(filename)) {
            return "";
        }
        
        // Both '/' and '\' count as separators, and the later one wins. For example,
        // "a/b\\c%20d.txt" gives "c d.txt".
        int idx = filename.lastIndexOf("/");
        if (idx != -1) {
            filename = filename.substring(idx+1);
        }
    
        idx = filename.lastIndexOf("\\");
        if (idx != -1) {
            filename = filename.substring(idx+1);
        }
        
        // Both branches decode the same way, and URLDecoder also turns '+' into a space, so
        // "a+b.txt" becomes "a b.txt".
        return idx != -1 ? URLDecoder.decode(filename, "UTF-8") : URLDecoder.decode(filename, "UTF-8");
    }
    
    /**
     * Checks whether a given URL exists or not by retrieving its content.
     * Examples: http://google.com, https://google.com
     */
    public static boolean exists(String urlStr) throws MalformedURLException {
        try {
            // Only spaces are escaped; every other character is passed to URL as given.
            urlStr = urlStr.replace(" ", "%20");
            URL url = new URL(urlStr);
            
            // getContent opens a connection and reads the response; a returned stream is closed
            // here, because only reachability matters.
            Object obj = url.getContent();
            if (obj == null) return false;
            
            if (obj instanceof InputStream) {
                ((InputStream) obj).close();
            }
            return true;
        } catch (IOException ex) {
            // MalformedURLException is a subclass of IOException, so a malformed URL is also
            // logged here and gives false.
            Logger.logError(FacesContextHelper.getFacesContext(), ex.getMessage());
        }
        return false;
    }
    
    public static Object getContent(String urlStr) throws IOException, MalformedURLException {
        urlStr = urlStr.replace(" ", "%20");
        URL url = new URL(urlStr);
        // Any stream returned is left open for the caller to close.
        return url.getContent();
    }
    
    public static boolean isNotURL(String url) {
        if (url.length() < 7) {
            return true;
        }
        return (url.indexOf("http://") != 0) && (url.indexOf("https://") != 0);
    }
}
