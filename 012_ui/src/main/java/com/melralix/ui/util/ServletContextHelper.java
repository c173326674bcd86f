/*
 * Static servlet helpers that get or lazily create a named object in the servlet context or an
 * HTTP session, build the running application's base URL, and redirect within the application
 * after saving the current path info in the session.
 */
package com.melralix.ui.util;

import com.melralix.ui.util.log.Logger;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class.
 */
public class ServletContextHelper {

    public ServletContextHelper() {
    }

    /**
     * Returns null if the context, name or class is missing. An existing attribute of another type
     * throws ClassCastException. If the attribute is absent, a new instance is created with the
     * class's no-argument constructor, stored under the name and returned; a failure to create it
     * is logged and null is returned.
     */
    public static Object getComponent(ServletContext context, String name, Class cls) {

        if (context == null || StringUtils.isEmpty(name) || cls == null) {
            return null;
        }

        Object obj = context.getAttribute(name);
        if (obj != null) {
            if (cls.isAssignableFrom(obj.getClass())) {
                return obj;
            }

            throw new ClassCastException("The value received from session \"" + name +
                            "\" should be of type \"" + cls.getName() + "\", not \"" +
                            obj.getClass().getName());
        } else {

            try {
                // newInstance needs an accessible no-argument constructor; otherwise the catch
                // blocks below log the problem and return null.
                obj = cls.newInstance();
            } catch(InstantiationException ex) {
                Logger.logError(context, "Could not instantiate the class \"" + cls.getName() + "\"");
                return null;
            } catch(IllegalAccessException ex) {
                Logger.logError(context, "Illegal access the class \"" + cls.getName() + "\"");
                return null;
            }

            if (obj != null) {
                context.setAttribute(name, obj);
            }

            return obj;
        }
    }

    // Same as above, but the component is kept in the http session
    public static Object getComponent(HttpSession session, String name, Class cls) {
        // The session is read without a null check on the session, name or class, and the rules
        // for type mismatch and creation are the same as in the context version.
        Object obj = session.getAttribute(name);
        if (obj != null) {
            if (cls.isAssignableFrom(obj.getClass())) {
                return obj;
            }

            throw new ClassCastException("The value received from session \"" + name + "\" should be of type \""
                    + cls.getName() + "\", not \"" + obj.getClass().getName());
        } else {
            try {
                obj = cls.newInstance();
            } catch(InstantiationException ex) {
                Logger.logError(session.getServletContext(), "Could not instantiate the class \"" + cls.getName()
                        + "\"");
                return null;
            } catch(IllegalAccessException ex) {
                Logger.logError(session.getServletContext(), "Illegal access the class \"" + cls.getName() + "\"");
                return null;
            }
            if (obj != null) {
                session.setAttribute(name, obj);
            }
            return obj;
        }
    }

    /**
     * Returns the server path to the current application
     * E.g : http://server.example:8080/app
     */
    public static String getRequestServerPath(HttpServletRequest req, String protocol, int port) {
        return protocol + "://"
                + req.getServerName()
                + (port != 80 ? ":" + String.valueOf(port) : "")
                + req.getContextPath();
    }
    
    public static String getRequestServerPath(HttpServletRequest req) {
    
        int port = req.getServerPort();
        return req.getScheme() + "://"
                               + req.getServerName()
                               + (port != 80 ? ":" + String.valueOf(port) : "")
                               + req.getContextPath();
    }

    /**
     * Stores the current path info in the session under pathInfoKey, when a key is given, so later
     * code can read it back, and then redirects to uri relative to the context path.
     */
    public static void sendRedirect(HttpServletRequest req, HttpServletResponse res, String pathInfoKey, String uri)
					throws IOException {
        // getSession() creates a session if none exists, so the attribute can always be stored.
        HttpSession session = req.getSession();

    	String path = req.getPathInfo();
	    if (pathInfoKey != null) {
	        session.setAttribute(pathInfoKey, path);
	    }
	    
	    String contextPath = req.getContextPath();
            res.sendRedirect(contextPath + uri);
    }
}
