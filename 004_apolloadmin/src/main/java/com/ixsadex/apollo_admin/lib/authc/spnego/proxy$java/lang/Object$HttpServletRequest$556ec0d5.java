/*
 * Implements the servlet HttpServletRequest interface by handing every call to a Clojure function.
 * The functions live in a persistent map held in one volatile field, keyed by method name. Each
 * request method fetches the function stored under its own name, calls it with this object first
 * and the Java arguments after, and casts or unboxes the result to the declared return type. When
 * no function is bound, a request method throws UnsupportedOperationException carrying that method
 * name, while clone, hashCode, toString and equals fall back to Object's behaviour. Call
 * __initClojureFnMappings before __updateClojureFnMappings, because an update builds on the map
 * already installed.
 */
package com.ixsadex.apollo_admin.lib.authc.spnego.proxy$java.lang;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import java.io.BufferedReader;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Object$HttpServletRequest$556ec0d5 implements IProxy, HttpServletRequest {
    /**
     * Keys are method-name strings and values are IFn instances. Being volatile, a map swapped in
     * by init or update is seen by other threads calling request methods without any locking.
     */
    private volatile IPersistentMap __clojureFnMap;

    public void __initClojureFnMappings(IPersistentMap iPersistentMap) {
        // Replaces the whole map, so any earlier bindings are dropped; use
        // __updateClojureFnMappings to keep them.
        __clojureFnMap = iPersistentMap;
    }

    public void __updateClojureFnMappings(IPersistentMap iPersistentMap) {
        // Consing a map onto a persistent map adds each of its entries, and a name already bound
        // takes the new function. For example, bindings {getHeader f} updated with {getHeader g,
        // getMethod h} leave g and h. The old map object is not modified, so a map fetched earlier
        // through __getClojureFnMappings keeps its old bindings. The field must already hold a
        // map, because cons is called on it.
        __clojureFnMap = (IPersistentMap) __clojureFnMap.cons(iPersistentMap);
    }

    public IPersistentMap __getClojureFnMappings() {
        // Returns the live map itself, not a copy; persistent maps cannot be changed in place, so
        // handing it out does not expose this object's bindings to mutation.
        return __clojureFnMap;
    }

    public Object clone() {
        // Throwable is caught because super.clone declares the checked CloneNotSupportedException
        // and the bound function may throw anything.
        try {
            IFn iFn = (IFn) RT.get(__clojureFnMap, "clone");
            return iFn != null ? iFn.invoke(this) : super.clone();
        } catch (Throwable e) {
            // The caught throwable leaves unchanged and unwrapped; writing throw in front lets the
            // compiler see that this path never returns.
            throw rethrow(e);
        }
    }

    public int hashCode() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "hashCode");
        // The result may be any Number and is narrowed by intValue, so a Long of 4294967297 (2^32
        // + 1) becomes 1.
        return iFn != null ? ((Number) iFn.invoke(this)).intValue() : super.hashCode();
    }

    public String toString() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "toString");
        return iFn != null ? (String) iFn.invoke(this) : super.toString();
    }

    public boolean equals(Object other) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "equals");
        // The other object is passed as the second argument, and the function must return a
        // Boolean; a nil result fails at booleanValue with a NullPointerException.
        return iFn != null ? ((Boolean) iFn.invoke(this, other)).booleanValue() : super.equals(other);
    }

    public boolean isRequestedSessionIdValid() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "isRequestedSessionIdValid");
        if (iFn != null) {
            return ((Boolean) iFn.invoke(this)).booleanValue();
        }
        // The exception message is the bare method name, which identifies the binding that is
        // absent.
        throw new UnsupportedOperationException("isRequestedSessionIdValid");
    }

    public String getHeader(String name) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getHeader");
        if (iFn != null) {
            // The header name is passed through as given, including null, and a function returning
            // anything but a String or nil raises ClassCastException at the cast.
            return (String) iFn.invoke(this, name);
        }
        throw new UnsupportedOperationException("getHeader");
    }

    public Enumeration getAttributeNames() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getAttributeNames");
        if (iFn != null) {
            // The cast checks only that an Enumeration came back; the types of its elements are
            // never checked.
            return (Enumeration) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getAttributeNames");
    }

    public Object getAttribute(String name) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getAttribute");
        if (iFn != null) {
            return iFn.invoke(this, name);
        }
        throw new UnsupportedOperationException("getAttribute");
    }

    public HttpSession getSession(boolean create) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getSession");
        if (iFn != null) {
            // The flag is boxed to the canonical Boolean constants. This overload shares the key
            // "getSession" with the no-argument getSession below, so one function must accept both
            // one and two arguments.
            return (HttpSession) iFn.invoke(this, create ? Boolean.TRUE : Boolean.FALSE);
        }
        throw new UnsupportedOperationException("getSession");
    }

    public String[] getParameterValues(String name) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getParameterValues");
        if (iFn != null) {
            // The function must return a real String array; a Clojure vector or list fails this
            // cast.
            return (String[]) iFn.invoke(this, name);
        }
        throw new UnsupportedOperationException("getParameterValues");
    }

    public String getProtocol() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getProtocol");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getProtocol");
    }

    public Enumeration getLocales() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getLocales");
        if (iFn != null) {
            return (Enumeration) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getLocales");
    }

    public String getRealPath(String path) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getRealPath");
        if (iFn != null) {
            return (String) iFn.invoke(this, path);
        }
        throw new UnsupportedOperationException("getRealPath");
    }

    public String getRequestURI() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getRequestURI");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getRequestURI");
    }

    public String getServerName() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getServerName");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getServerName");
    }

    public String getRemoteHost() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getRemoteHost");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getRemoteHost");
    }

    public Locale getLocale() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getLocale");
        if (iFn != null) {
            return (Locale) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getLocale");
    }

    public String getLocalName() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getLocalName");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getLocalName");
    }

    public String getScheme() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getScheme");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getScheme");
    }

    public String getRequestedSessionId() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getRequestedSessionId");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getRequestedSessionId");
    }

    public String getRemoteUser() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getRemoteUser");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getRemoteUser");
    }

    public boolean isUserInRole(String role) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "isUserInRole");
        if (iFn != null) {
            // The role string is passed unchanged, and the Boolean result is unboxed exactly as in
            // isRequestedSessionIdValid.
            return ((Boolean) iFn.invoke(this, role)).booleanValue();
        }
        throw new UnsupportedOperationException("isUserInRole");
    }

    public void setCharacterEncoding(String encoding) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "setCharacterEncoding");
        if (iFn != null) {
            // Whatever the function returns is discarded; only its side effects count.
            iFn.invoke(this, encoding);
            return;
        }
        throw new UnsupportedOperationException("setCharacterEncoding");
    }

    public String getPathTranslated() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getPathTranslated");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getPathTranslated");
    }

    public boolean isSecure() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "isSecure");
        if (iFn != null) {
            return ((Boolean) iFn.invoke(this)).booleanValue();
        }
        throw new UnsupportedOperationException("isSecure");
    }

    public long getDateHeader(String name) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getDateHeader");
        if (iFn != null) {
            // Any Number is accepted and widened or narrowed by longValue, so an Integer or a Long
            // both work.
            return ((Number) iFn.invoke(this, name)).longValue();
        }
        throw new UnsupportedOperationException("getDateHeader");
    }

    public String getContentType() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getContentType");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getContentType");
    }

    public String getContextPath() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getContextPath");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getContextPath");
    }

    public String getQueryString() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getQueryString");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getQueryString");
    }

    public Principal getUserPrincipal() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getUserPrincipal");
        if (iFn != null) {
            return (Principal) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getUserPrincipal");
    }

    public Map getParameterMap() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getParameterMap");
        if (iFn != null) {
            // Any java.util.Map passes this raw cast, Clojure persistent maps included; keys and
            // values are not checked.
            return (Map) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getParameterMap");
    }

    public Enumeration getHeaderNames() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getHeaderNames");
        if (iFn != null) {
            return (Enumeration) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getHeaderNames");
    }

    public Enumeration getParameterNames() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getParameterNames");
        if (iFn != null) {
            return (Enumeration) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getParameterNames");
    }

    public void setAttribute(String name, Object value) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "setAttribute");
        if (iFn != null) {
            // Both name and value go to the function in order after this object, and any return
            // value is ignored.
            iFn.invoke(this, name, value);
            return;
        }
        throw new UnsupportedOperationException("setAttribute");
    }

    public boolean isRequestedSessionIdFromUrl() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "isRequestedSessionIdFromUrl");
        if (iFn != null) {
            // The key "isRequestedSessionIdFromUrl" differs in case from
            // "isRequestedSessionIdFromURL" used further down, so each method needs its own
            // binding.
            return ((Boolean) iFn.invoke(this)).booleanValue();
        }
        throw new UnsupportedOperationException("isRequestedSessionIdFromUrl");
    }

    public boolean isRequestedSessionIdFromCookie() {
        // Same Boolean unboxing rule as the other is- methods: a nil or non-Boolean result throws
        // rather than reading as false.
        IFn iFn = (IFn) RT.get(__clojureFnMap, "isRequestedSessionIdFromCookie");
        if (iFn != null) {
            return ((Boolean) iFn.invoke(this)).booleanValue();
        }
        throw new UnsupportedOperationException("isRequestedSessionIdFromCookie");
    }

    public String getParameter(String name) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getParameter");
        if (iFn != null) {
            return (String) iFn.invoke(this, name);
        }
        throw new UnsupportedOperationException("getParameter");
    }

    public Enumeration getHeaders(String name) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getHeaders");
        if (iFn != null) {
            return (Enumeration) iFn.invoke(this, name);
        }
        throw new UnsupportedOperationException("getHeaders");
    }

    public int getContentLength() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getContentLength");
        if (iFn != null) {
            // Narrowed by intValue like hashCode, so a larger Long loses its high bits instead of
            // raising an error.
            return ((Number) iFn.invoke(this)).intValue();
        }
        throw new UnsupportedOperationException("getContentLength");
    }

    public BufferedReader getReader() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getReader");
        if (iFn != null) {
            return (BufferedReader) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getReader");
    }

    public int getServerPort() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getServerPort");
        if (iFn != null) {
            // The port comes back as whatever Number the function yields and is narrowed to int.
            return ((Number) iFn.invoke(this)).intValue();
        }
        throw new UnsupportedOperationException("getServerPort");
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getRequestDispatcher");
        if (iFn != null) {
            return (RequestDispatcher) iFn.invoke(this, path);
        }
        throw new UnsupportedOperationException("getRequestDispatcher");
    }

    public String getAuthType() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getAuthType");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getAuthType");
    }

    public String getPathInfo() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getPathInfo");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getPathInfo");
    }

    public Cookie[] getCookies() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getCookies");
        if (iFn != null) {
            // As with getParameterValues, only a real Cookie array passes the cast.
            return (Cookie[]) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getCookies");
    }

    public String getServletPath() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getServletPath");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getServletPath");
    }

    public String getCharacterEncoding() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getCharacterEncoding");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getCharacterEncoding");
    }

    public int getRemotePort() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getRemotePort");
        if (iFn != null) {
            // Narrowed by intValue, the same as getServerPort and getLocalPort.
            return ((Number) iFn.invoke(this)).intValue();
        }
        throw new UnsupportedOperationException("getRemotePort");
    }

    public void removeAttribute(String name) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "removeAttribute");
        if (iFn != null) {
            // The name is passed on and the result discarded, as in setAttribute.
            iFn.invoke(this, name);
            return;
        }
        throw new UnsupportedOperationException("removeAttribute");
    }

    public boolean isRequestedSessionIdFromURL() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "isRequestedSessionIdFromURL");
        if (iFn != null) {
            // Looked up under its own upper-case key, not shared with isRequestedSessionIdFromUrl.
            return ((Boolean) iFn.invoke(this)).booleanValue();
        }
        throw new UnsupportedOperationException("isRequestedSessionIdFromURL");
    }

    public int getLocalPort() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getLocalPort");
        if (iFn != null) {
            // Narrowed by intValue like the other port methods.
            return ((Number) iFn.invoke(this)).intValue();
        }
        throw new UnsupportedOperationException("getLocalPort");
    }

    public StringBuffer getRequestURL() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getRequestURL");
        if (iFn != null) {
            // The function must yield a StringBuffer; a String or StringBuilder fails the cast.
            return (StringBuffer) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getRequestURL");
    }

    public String getRemoteAddr() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getRemoteAddr");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getRemoteAddr");
    }

    public String getMethod() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getMethod");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getMethod");
    }

    public ServletInputStream getInputStream() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getInputStream");
        if (iFn != null) {
            return (ServletInputStream) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getInputStream");
    }

    public int getIntHeader(String name) {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getIntHeader");
        if (iFn != null) {
            // Narrowed by intValue, so the function may return a Long or any other Number.
            return ((Number) iFn.invoke(this, name)).intValue();
        }
        throw new UnsupportedOperationException("getIntHeader");
    }

    public HttpSession getSession() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getSession");
        if (iFn != null) {
            // Calls the shared "getSession" function with this object alone, the one-argument case
            // the function must also handle.
            return (HttpSession) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getSession");
    }

    public String getLocalAddr() {
        IFn iFn = (IFn) RT.get(__clojureFnMap, "getLocalAddr");
        if (iFn != null) {
            return (String) iFn.invoke(this);
        }
        throw new UnsupportedOperationException("getLocalAddr");
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler asks for no throws
        // clause. The cast is erased at run time, so the original throwable travels up as it is,
        // and the declared RuntimeException is never actually returned.
        throw (T) thrown;
    }
}
