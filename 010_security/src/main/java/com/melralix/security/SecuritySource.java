/*
 * Abstract base for a directory-backed security source that holds one naming Context, the last
 * fetched attribute set and the connection settings. initialContext(params) has the subclass turn
 * its arguments into an environment table and then build a context from it, and stores the result;
 * close() releases it. lookup and the subclass operations all act on that stored context and do
 * nothing, or return null, while none is set. NamingExceptions raised here are rethrown as
 * SecurityException with the same message and the original as cause.
 */
package com.melralix.security;

import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

public abstract class SecuritySource {
    /**
     * Connection shared by lookup, close and every subclass operation; null until initialContext
     * succeeds and again after close.
     */
    private Context _ctx = null;
    /**
     * Attribute set that subclasses store after a lookup; getAttribute reads from it.
     */
    private Attributes _attrs = null;
    /**
     * Set by the subclass when the environment already carried authentication settings.
     */
    private boolean _secured = false;

    private String _name = null;
    private String _host = null;
    private String _port = null;

    /**
     * A null context from createContext leaves any earlier context in place rather than clearing
     * it.
     */
    public void initialContext(Object...params) throws SecurityException {
        Hashtable env = createContextEnvironment(params);
        Context context = createContext(env);
        if (context != null) {
            setContext(context);
        }
    }

    /**
     * The reference is cleared only after a successful close; if closing throws, the context stays
     * set.
     */
    public void close() throws SecurityException {
        if (_ctx != null) {
            try {
                _ctx.close();
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
            }
            _ctx = null;
        }
    }

    public Context getContext() {
        return _ctx;
    }

    public void setContext(Context ctx) {
        _ctx = ctx;
    }

    public Attributes getAttributes() {
        return _attrs;
    }

    public void setAttributes(Attributes attrs) {
        _attrs = attrs;
    }

    /**
     * Returns null both when no attributes were stored and when the set lacks the name.
     */
    public Attribute getAttribute(String name) {
        if (_attrs != null) {
            return _attrs.get(name);
        }

        return null;
    }

    public boolean isSecured() {
        return _secured;
    }

    public void setSecured(boolean secured) {
        _secured = secured;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getHost() {
        return _host;
    }

    public void setHost(String host) {
        _host = host;
    }

    public String getPort() {
        return _port;
    }

    public void setPort(String port) {
        _port = port;
    }

    public void bind(String name, Object obj) throws SecurityException {
        bind(name, obj, null);
    }

    /**
     * Returns null when no context is open, so callers cannot tell that apart from a name bound to
     * null.
     */
    public Object lookup(String name) throws SecurityException {
        Context ctx = getContext();
        if (ctx != null) {
            try {
                return ctx.lookup(name);
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
            }
        }

        return null;
    }

    public abstract void initialContext() throws SecurityException;

    public abstract void bind(String name, Object obj, Attributes attrs) throws SecurityException;

    public abstract void unbind(String name) throws SecurityException;

    public abstract List<SearchResult> search(String name, String matchAttrs, String[] returningAttrs)
            throws SecurityException;

    public abstract List<SearchResult> search(String name, String filter, int scope, String[] returningAttrs)
            throws SecurityException;

    protected abstract Context createContext(Hashtable env) throws SecurityException;

    /**
     * The layout of params is defined by each subclass; the no-argument initialContext builds it.
     */
    protected abstract Hashtable createContextEnvironment(Object...params);

    protected abstract Attributes getAttributes(String name) throws SecurityException;

    protected abstract Attributes getAttributes(String name, boolean assigned) throws SecurityException;
}
