/*
 * Wraps the thread-bound JSF FacesContext so callers can reach the view root, session, request,
 * response, request parameters and EL expressions with one static call. Many getters return null
 * or "" when no faces request is active, while getResponse, getRequest, getApplication,
 * setComponent and getAttribute dereference the context directly and need one. EL lookups go
 * through getValueExpression, which getComponent and setComponent build on. The application config
 * bean is resolved through getComponent and then cached in a static field shared by every caller.
 */
package com.melralix.ui.util;

import com.melralix.ui.dat.Config;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FacesContextHelper {

    /**
     * return the current context
     */
    public static FacesContext getFacesContext() {
        // Null when called outside a faces request thread.
        return FacesContext.getCurrentInstance();
    }

    /**
     * Get view root of current context
     */
    public static UIViewRoot getViewRoot() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            return null;
        }
        return facesContext.getViewRoot();
    }

    /**
     * Get view root of the given context
     */
    public static UIViewRoot getViewRoot(FacesContext facesContext) {
        // The caller must pass a non-null context.
        return facesContext.getViewRoot();
    }

    /**
     * Get the session map of the current context
     */
    public static Map<String, Object> getSessionMap() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            return null;
        }
        return facesContext.getExternalContext().getSessionMap();
    }

    public static HttpSession getSession() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            return null;
        }
        // The cast assumes a servlet container; getSession() creates a session when none exists.
        return ((HttpServletRequest) facesContext.getExternalContext()
                .getRequest()).getSession();
    }

    public static HttpSession getSession(boolean create) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            return null;
        }
        // With create false, this returns null when the request has no session.
        return ((HttpServletRequest) facesContext.getExternalContext()
                .getRequest()).getSession(create);
    }

    public static ExternalContext getExternalContext() {
        FacesContext context = getFacesContext();
        return (context != null ? context.getExternalContext() : null);
    }

    public static HttpServletResponse getResponse() {
        // No null check, so this must run inside a faces request.
        return (HttpServletResponse) getFacesContext().getExternalContext()
                .getResponse();
    }

    public static HttpServletRequest getRequest() {
        return (HttpServletRequest) getFacesContext().getExternalContext()
                .getRequest();
    }

    /**
     * Static cache shared across all requests; it stays null until getConfig first resolves the
     * bean.
     */
    private static Config _config = null;

    /**
     * Get the config bean
     */
    public static Config getConfig() {
        // A null lookup result is not cached, so the next call tries again.
        if (_config == null) {
            _config = (Config) getComponent("#{applicationScope.appConfig}",
                    Config.class);
        }
        return _config;
    }

    public static InputStream getResourceAsStream(String url) {
        // The path is resolved relative to the web application root.
        return getExternalContext().getResourceAsStream(url);
    }

    public static URL getResource(String url) throws MalformedURLException {
        return getExternalContext().getResource(url);
    }

    public static boolean isDisableSeeContentSecurity() {
        Config config = getConfig();
        // The assert only fires when assertions are enabled with -ea; otherwise a missing bean
        // throws on the next line.
        assert config != null;
        return config.getDisableSeeContentSecurity();
    }

    /**
     * check if a parameter is present
     */
    public static boolean hasParam(String name) {
        ExternalContext context = getExternalContext();
        if (context == null) {
            return false;
        }
        Map<String, String> params = context.getRequestParameterMap();
        // Tests only key presence, so a parameter sent with an empty value still counts.
        return (params != null && params.containsKey(name));

    }

    /**
     * Get a param which has key value that ends with the param passed in. If
     * optional startValue is set to not null then the value of the param must
     * begin with that value
     */
    public static String getParamWithSuffix(String suffix, String startValue) {
        // Returns the value of the first key, in key-set order, that ends with suffix. With
        // startValue set, the value must also start with it and is returned without that prefix,
        // e.g. key "form:btnGo" with value "act:save", suffix "btnGo" and startValue "act:" gives
        // "save". Returns null when nothing matches.
        ExternalContext context = getExternalContext();
        String val = null;
        if (context == null) {
            return val;
        }
        String key = null;
        Map<String, String> params = context.getRequestParameterMap();
        if (params == null) {
            return val;
        }

        // iterate through each key and see which one ends with the given suffix
        Set<String> keys = params.keySet();
        for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
            key = iter.next();
            if (key.endsWith(suffix)) {
                if (startValue == null) {
                    val = params.get(key);
                    break;
                }
                String s = params.get(key);
                // A suffix match whose value lacks the prefix does not stop the search; later keys
                // are still tried.
                if (s.startsWith(startValue)) {
                    val = s.substring(startValue.length());
                    break;
                }
            }
        }
        return val;
    }

    public static String getParamWithSuffix(String suffix) {
        return getParamWithSuffix(suffix, null);
    }

    public static void setParam(String name, String value) {
        ExternalContext context = getExternalContext();
        if (context == null) {
            return;
        }
        // Writes to request attributes, not request parameters, so hasParam and getParamWithSuffix
        // will not see the value.
        Map<String, Object> params = context.getRequestMap();
        if (params == null) {
            return;
        }
        params.put(name, value);
    }

    public static Application getApplication() {
        return getFacesContext().getApplication();
    }

    public static boolean isPostback() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        // Postback detection is delegated to the render kit's response state manager; false
        // outside a faces request.
        return (facesContext != null ? facesContext.getRenderKit()
                .getResponseStateManager().isPostback(facesContext) : false);

    }

    public static ELContext getELContext() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext != null) {
            return facesContext.getELContext();
        }
        return null;

    }

    public static ValueExpression getValueExpression(String expression,
            Class cls) {
        return getValueExpression(FacesContext.getCurrentInstance(),
                expression, cls);
    }

    public static ValueExpression getValueExpression(FacesContext context,
            String expression, Class cls) {
        // Null without a context; cls is the type the expression's result is coerced to.
        return context != null ? context.getApplication()
                .getExpressionFactory()
                .createValueExpression(context.getELContext(), expression, cls)
                : null;
    }

    public static void setComponent(String expression, Object obj, Class cls) {
        ValueExpression express = getValueExpression(expression, cls);
        // Assigns obj to the target of the expression, e.g. a scoped bean property.
        express.setValue(FacesContext.getCurrentInstance().getELContext(), obj);
    }

    public static Object getComponent(String expression, Class cls) {
        return getComponent(FacesContext.getCurrentInstance(), expression, cls);
    }

    /**
     * get current Value of an EL expression
     */
    public static Object getComponent(FacesContext context,
            String expression, Class cls) {
        // A null context yields a null expression here, so the context must be non-null.
        ValueExpression express = getValueExpression(context, expression, cls);
        return express.getValue(context.getELContext());
    }

    /**
     * Find the component with specified id
     */
    public static UIComponent findComponent(String compName) {
        // Searches from the view root, so compName is a search expression resolved from the root.
        UIViewRoot view = getViewRoot();
        if (view != null)
            return view.findComponent(compName);
        return null;
    }

    /**
     * Find the component with specified id
     */
    public static UIComponent findComponent(FacesContext facesContext,
            String compName) {
        UIViewRoot view = getViewRoot(facesContext);
        if (view != null)
            return view.findComponent(compName);
        return null;
    }

    /**
     * Return the request context path
     */
    public static String getRequestContextPath(FacesContext context) {
        // "" rather than null keeps string concatenation by callers working.
        if (context == null) {
            return "";
        }
        return context.getExternalContext().getRequestContextPath();
    }

    /**
     * Return the request context path
     */
    public static String getRequestContextPath() {
        return getRequestContextPath(FacesContext.getCurrentInstance());
    }

    /**
     * build the server path of the application
     * 
     * @param req
     *            http servlet request
     */
    public static String getRequestServerPath(HttpServletRequest req) {
        int port = req.getServerPort();
        return req.getScheme()
                + "://"
                + req.getServerName()
                + ((port != 80) ? (":" + String.valueOf(port)) : "")
                + req.getContextPath();
    }

    /**
     * build the server root of the application
     * 
     * @param req
     *            http servlet request
     */
    public static String getRequestServerRoot(HttpServletRequest req) {
        // Scheme and host only, with no port or context path.
        return req.getScheme() + "://" + req.getServerName();
    }

    public static String getRequestServerRoot() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            return "";
        }
        Object obj = facesContext.getExternalContext().getRequest();
        // A non-servlet request object yields "".
        if (obj instanceof HttpServletRequest) {
            return getRequestServerRoot((HttpServletRequest) obj);
        }
        return "";

    }

    public static String getRequestServerPath() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            return "";
        }
        Object obj = facesContext.getExternalContext().getRequest();
        if (obj instanceof HttpServletRequest) {
            return getRequestServerPath((HttpServletRequest) obj);
        }
        return "";
    }

    public static Object getAttribute(String key) {
        // getSession() creates a session if needed and requires an active faces request.
        return getSession().getAttribute(key);
    }

}
