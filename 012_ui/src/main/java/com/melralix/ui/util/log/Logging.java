/*
 * Abstract base for the two logging backends. It keeps a lazily created parameter map that the
 * facade fills before init, and declares the log, debug and error operations each backend
 * implements. It also supplies default reportError versions that add an error FacesMessage to the
 * page, and getLoggingContent turns a map into text for the map-taking log methods.
 */
package com.melralix.ui.util.log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

public abstract class Logging {
    protected static final String LOGGING_PARAM_PROPS = "props";
    protected static final String LOGGING_PARAM_FILE = "file";
    protected static final String LOGGING_PARAM_URL = "url";

    private Map<String, Object> _params = null;

   /**
    * The map is created on first write, so getParam returns null for every key until some
    * parameter is set; a later value for the same key replaces the earlier one.
    */
   public void setParam(String key, Object val) {
        if (_params == null) {
            _params = new HashMap<String, Object>();
        }
        _params.put(key, val);
    }

   public Object getParam(String key) {
        return (_params != null? _params.get(key) : null);
    }

    public abstract void init();

    public abstract org.apache.log4j.Logger getLogger();

    public abstract void log(String message);

    public abstract void log(Object context, String message);

    public abstract void log(Object context, Map params);

    public abstract void logDebug(String message);

    public abstract void logDebug(Object context, String message);

    public abstract void logError(String message);

    public abstract void logError(Object context, String message);

    public abstract void logError(Object context, String message, Exception exception);

    public abstract void reportError(FacesContext facesContext, String messageId, Exception exception);

    public void reportError(FacesContext facesContext, String message) {
        // A null context skips the page message silently; the four-argument overload below has no
        // such check and throws NullPointerException on null.
        if (facesContext != null) {
            facesContext.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message));
        }
    }

    public void reportError(FacesContext facesContext, String message, String detail, Exception exception) {
        facesContext.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, message, detail));
    }


    /**
     * Writes one "key: value" line per entry, and one line per element for Object[] values, in the
     * map's iteration order; e.g. {a=[x, y], b=3} gives "a: x\na: y\nb: 3\n". A null value or a
     * null array element throws NullPointerException.
     */
    protected String getLoggingContent(Map params) {
        Set keys = params.keySet();
        StringBuilder sb = new StringBuilder();
        for (Object key : keys) {
            Object val = params.get(key);
            if (val instanceof Object[]) {
                for (Object obj : (Object[])val) {
                    sb.append(key.toString()).append(": ").append(obj.toString()).append("\n");
                }
            }
            else {
                sb.append(key.toString()).append(": ").append(val.toString()).append("\n");
            }
        }
        return (sb.toString());
    }
}
