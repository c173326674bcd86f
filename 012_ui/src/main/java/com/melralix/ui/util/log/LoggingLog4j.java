/*
 * Log4j-backed logging backend, chosen by the Logger facade when it is given a configuration. init
 * configures Log4j from the properties or file path the facade stored, and output goes either to a
 * Log4j Logger passed as the context or to a logger named after this package. The page-facing
 * reportError methods add a FacesMessage and also write the error to that package logger.
 */
package com.melralix.ui.util.log;

import com.melralix.ui.util.Info;

import java.util.Map;
import java.util.Properties;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.apache.log4j.PropertyConfigurator;

public class LoggingLog4j extends Logging {

    protected static final String CONFIG_FILE_DEFAULT = "WEB-INF/log4j.properties";

    /**
     * Named after this package, so it is the logger configured under the name
     * "com.melralix.ui.util.log".
     */
    private transient org.apache.log4j.Logger _logger = org.apache.log4j.Logger.getLogger(LoggingLog4j.class.getPackage().getName());

   @Override
    public void init() {
        // Properties win when both parameters are set; otherwise the file parameter is used, which
        // is the path the facade stored from a String argument.
        Properties props = (Properties)getParam(Logging.LOGGING_PARAM_PROPS);
        if (props != null) {
            PropertyConfigurator.configure(props);
        }
        else {
            PropertyConfigurator.configure((String)getParam(Logging.LOGGING_PARAM_FILE));
        }
    }

    public org.apache.log4j.Logger getLogger() {
        return (_logger);
    }

    /**
     * The no-context methods pass the package logger as the context, so they end in the branch of
     * the context overloads that calls that logger directly.
     */
    public void log(String message) {
        if (_logger != null) {
            log(_logger, message);
        }
    }

    public void logDebug(String message) {
        if (_logger != null) {
            logDebug(_logger, message);
        }
    }

    public void logError(String message) {
        if (_logger != null) {
            logError(_logger, message);
        }
    }

    public void logError(String message, Exception ex) {
        if (_logger != null) {
            logError(_logger, message, ex);
        }
    }

    /**
     * logError(String, Exception) above and this map overload are not declared in Logging, so they
     * are reachable only through a LoggingLog4j reference, not through a Logging one.
     */
    public void log(Map params) {
        if (_logger != null) {
            log(_logger, params);
        }
    }

    public void log(Object context, String message) {
        // Only a Log4j Logger is honoured as the context; any other object, such as a FacesContext
        // from the facade, is ignored and the message goes to the package logger at INFO level.
        if (context != null && context instanceof org.apache.log4j.Logger) {
            ((org.apache.log4j.Logger) context).info(message);
        }
        else if (_logger != null) {
            _logger.info(message);
        }
    }

    public void log(Object context, Map params) {
        if (context != null && context instanceof org.apache.log4j.Logger) {
            ((org.apache.log4j.Logger) context).info(getLoggingContent(params));
        }
        else if (_logger != null) {
            _logger.info(getLoggingContent(params));
        }
    }

    public void logDebug(Object context, String message) {
        if (context != null && context instanceof org.apache.log4j.Logger) {
            ((org.apache.log4j.Logger) context).debug(message);
        }
        else {
            // Falls to logDebug(String), which calls back here with the package logger as the
            // context, so the second pass takes the first branch; if that logger were null the
            // chain stops without logging.
            logDebug(message);
        }
    }

    public void logError(Object context, String message) {
        if (context != null && context instanceof org.apache.log4j.Logger) {
            ((org.apache.log4j.Logger) context).error(message);
        }
        else {
            logError(message);
        }
    }

    public void logError(Object context, String message, Exception exception) {
        if (context != null && context instanceof org.apache.log4j.Logger) {
            ((org.apache.log4j.Logger) context).error(message, exception);
        }
        else if (_logger != null) {
            _logger.error(message, exception);
        }

    }

    public void reportError(FacesContext facesContext, String messageId, Exception exception) {
        // The id is looked up through Info.getMessage: when it resolves, that message is shown and
        // its summary logged; otherwise the id itself is shown as text and logged. facesContext
        // must be non-null when the id resolves.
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
        if (_logger != null) {
            if (exception != null) {
                _logger.error(logMsg, exception);
            }
            else {
                _logger.error(logMsg);
            }
        }
    }

    @Override
    public void reportError(FacesContext facesContext, String message, String detail, Exception exception) {
        // The page shows message with detail, but only message and the exception reach the log.
        super.reportError(facesContext, message, detail, exception);
        if (_logger != null) {
            _logger.error(message, exception);
        }
    }

}
