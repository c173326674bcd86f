/*
 * Fallback backend that writes to the servlet container's log through a FacesContext's external
 * context or a ServletContext, with no log levels of its own. The Logger facade constructs it
 * without calling init, and both init and getLogger throw UnsupportedOperationException, so a
 * caller that needs a Log4j Logger cannot get one from this backend.
 */
package com.melralix.ui.util.log;

import com.melralix.ui.util.Info;

import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

public class LoggingWebContext extends Logging {

    public void log(Object context, String message) {
        // A context that is neither a FacesContext nor a ServletContext, including null, makes the
        // message vanish without any error.
        if (context instanceof FacesContext) {
            ((FacesContext) context).getExternalContext().log(message);
        }
        else if (context instanceof ServletContext) {
            ((ServletContext) context).log(message);
        }
    }

    public void log(String message) {
        // Needs a current FacesContext: outside a JSF request getCurrentInstance returns null and
        // this throws NullPointerException. logError(String) below has the same need.
        FacesContext.getCurrentInstance().getExternalContext().log(message);
    }

    public void log(Object context, Map params) {
        if (context instanceof FacesContext) {
            ((FacesContext) context).getExternalContext().log(getLoggingContent(params));
        }
    }

    /**
     * Debug output goes through the error methods, so it is written just like errors, with nothing
     * filtering by level.
     */
    public void logDebug(String message) {
        logError(message);
    }

    public void logDebug(Object context, String message) {
        logError(context, message);
    }

    public void logError(String message) {
        FacesContext.getCurrentInstance().getExternalContext().log(message);
    }

    public void logError(Object context, String message) {
        if (context instanceof FacesContext) {
            ((FacesContext) context).getExternalContext().log(message);
        }
        else if (context instanceof ServletContext) {
            ((ServletContext) context).log(message);
        }
    }

    public void logError(Object context, String message, Exception exception) {
        // Only a FacesContext carries the exception to the log; a ServletContext or other context
        // is ignored here, unlike in logError(Object, String).
        if (context instanceof FacesContext) {
            ((FacesContext) context).getExternalContext().log(message, exception);
        }
    }

    public void reportError(FacesContext facesContext, String messageId, Exception exception) {
        // Uses the same lookup as the Log4j backend: a resolved id shows its message and logs its
        // summary, otherwise the id is shown and logged as text. The log goes to the container
        // together with any exception.
        FacesMessage message = Info.getMessage(messageId, null, FacesMessage.SEVERITY_ERROR);
        String logMsg = "";
        if (message != null) {
            facesContext.addMessage(null, message);
            logMsg = message.getSummary();
        }
        else {
            reportError(facesContext, messageId);
            logMsg = messageId;
        }
        if (exception != null) {
            facesContext.getExternalContext().log(logMsg, exception);
        }
        else {
            facesContext.getExternalContext().log(logMsg);
        }
    }

    public void reportError(FacesContext facesContext, String message, String detail, Exception exception) {
        super.reportError(facesContext, message, detail, exception);
        facesContext.getExternalContext().log(message, exception);
    }

    @Override
    public void init() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public org.apache.log4j.Logger getLogger() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
