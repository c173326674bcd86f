package com.melralix.ui.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Display strings and messages from the application bundle (Constants.RESOURCE_BUNDLE_NAME), in
 * the locale of the current view. Outside a JSF request the default locale is used.
 */
public class Info {

    /**
     * Locale of the current view, or the default locale outside a JSF request.
     */
    public static Locale getLocale() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        UIViewRoot viewRoot = (facesContext != null) ? facesContext.getViewRoot() : null;
        if (viewRoot != null && viewRoot.getLocale() != null) {
            return viewRoot.getLocale();
        }
        return Locale.getDefault();
    }

    /**
     * Returns the bundle text for the key, or the key itself when the bundle lacks it, so that a
     * plain message passed in comes back unchanged.
     */
    public static String getDisplayString(String key) {
        String text = lookup(key);
        return (text != null) ? text : key;
    }

    /**
     * Builds a message from the bundle text for the id, formatted with the parameters; the detail
     * is the text under id + "_detail" when the bundle has one. Null when the bundle lacks the id.
     */
    public static FacesMessage getMessage(String id, Object[] params, FacesMessage.Severity severity) {
        String summary = lookup(id);
        if (summary == null) {
            return null;
        }
        String detail = lookup(id + "_detail");
        if (params != null) {
            summary = MessageFormat.format(summary, params);
            detail = (detail != null) ? MessageFormat.format(detail, params) : null;
        }
        return new FacesMessage(severity, summary, (detail != null) ? detail : summary);
    }

    private static String lookup(String key) {
        if (key == null) {
            return null;
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = Info.class.getClassLoader();
            }
            return ResourceBundle.getBundle(Constants.RESOURCE_BUNDLE_NAME, getLocale(), loader).getString(key);
        } catch (MissingResourceException ex) {
            return null;
        }
    }
}
