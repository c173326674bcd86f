/*
 * Static entry point for the UI's logging that passes its logging calls to one shared Logging
 * object chosen on first use. init picks the Log4j backend when given a file path or properties,
 * and falls back to the servlet-container backend when the argument is null or Log4j setup throws;
 * each logging method calls init(null) first if nothing is set yet. Because init returns at once
 * when a backend exists, the first call decides: logging before init with a configuration locks in
 * the container backend for the life of the class.
 */
package com.melralix.ui.util.log;

import com.melralix.ui.debug.Debug;
import com.melralix.ui.util.FileHelper;
import com.melralix.ui.util.Info;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.faces.context.FacesContext;

public class Logger {

    private static boolean _debug = false;
    private static Logging _logger = null;

    public static void init(Object param) {
        if (_logger != null) {
            return;
        }
        try {
            // A String is taken as a Log4j configuration file path; any other object is stored as
            // properties, and LoggingLog4j.init casts it to Properties, so another type throws
            // ClassCastException, which the catch below turns into the fallback.
            if (param != null) {
                _logger = new LoggingLog4j();
                if (param instanceof String) {
                    _logger.setParam(Logging.LOGGING_PARAM_FILE, param);
                } else {
                    _logger.setParam(Logging.LOGGING_PARAM_PROPS, param);
                }
                _logger.init();
            }
       }
        catch(Exception ex) {
            _logger = null;
        }
        finally {
            // Runs after success, failure or a null argument, so _logger is never null when init
            // returns; the fallback is created without calling its init, which would throw
            // UnsupportedOperationException.
            if (_logger == null) {
                _logger = new LoggingWebContext();
            }
        }
    }

    /**
     * With the container backend in place, getLogger throws UnsupportedOperationException, so this
     * returns a logger only when init accepted a Log4j configuration.
     */
    public static org.apache.log4j.Logger getInstance() throws NullPointerException {
        if (_logger == null) {
            init(null);
        }
        return (_logger.getLogger());
    }

    public static void logDebug(String msg) {
        if (_logger == null) {
            init(null);
        }
        _logger.logDebug(msg);
    }

    public static void logDebug(Object context, String msg) {
        if (_logger == null) {
            init(null);
        }
        // The Log4j backend drops the context here and writes to its own package logger, since its
        // context overloads only use a context that is itself a Log4j Logger.
        if (_logger instanceof LoggingLog4j) {
            _logger.logDebug(msg);
        }
        else {
            _logger.logDebug(context, msg);
        }
    }

   public static void log(String msg) {
        if (_logger == null) {
            init(null);
        }
        _logger.log(msg);
    }

    public static void log(Object context, String msg) {
        if (_logger == null) {
            init(null);
        }
        _logger.log(context, msg);
    }

    public static void logError(String msg) {
        if (_logger == null) {
            init(null);
        }
        _logger.logError(msg);
    }

    public static void logError(Object context, String msg) {
        if (_logger == null) {
            init(null);
        }
        if (_logger instanceof LoggingLog4j) {
            _logger.logError(msg);
        }
        else {
            _logger.logError(context, msg);
        }
    }

    public static void reportError(FacesContext context, String msg, boolean isLogging) {
        if (_logger == null) {
            init(null);
        }
        // msg may be a bundle key (e.g. "ErrorBadLogin"); plain text comes back unchanged.
        _logger.reportError(context, Info.getDisplayString(msg));

        // The page gets the translated text, while the log gets msg as passed, e.g. the bundle key
        // rather than its translation.
        if (isLogging && _logger != null) {
            Logger.logError(msg);
        }
    }

    public static void reportError(FacesContext context, String id, Exception ex) {
        if (_logger == null) {
            init(null);
        }
        _logger.reportError(context, id, ex);
    }

    public static void reportError(FacesContext context, String msg, String detail, Exception ex) {
        if (_logger == null) {
            init(null);
        }
        _logger.reportError(context, msg, detail, ex);
    }

    
    /**
     * Logs the content to the specified filename and packedfile location.
     */
    public static void logTo(String fn, String content) {
        // Empty content writes nothing, and null content throws NullPointerException before the
        // try. The file is found as a class-path resource relative to Debug, so it must already
        // exist: a missing resource skips the write, and a URL that is not a file: URL makes new
        // File(uri) throw IllegalArgumentException, which these catch blocks do not handle.
        if (content.length() > 0) {
            try {
                URL url = (Debug.class).getResource(fn);
                if (url != null) {
                    URI uri = url.toURI();
                    File out = new File(uri);
                    FileWriter fw = new FileWriter(out);

                    try {
                        fw.write(content);
                        fw.flush();
                    }
                    finally {
                        fw.close();
                    }
                }

// ONLY FOR DEV WORK
                if (_debug) {
                    FileHelper.copyToFile(new File("C:\\" + fn), content);
                }
            }
            catch (URISyntaxException ex) {
                // With the container backend, a null FacesContext, as outside a request, makes
                // this log nothing; the Log4j backend ignores the context and logs anyway.
                log(FacesContext.getCurrentInstance(), ex.getMessage());
            }
            catch (IOException ex) {
                log(FacesContext.getCurrentInstance(), ex.getMessage());
            }
        }
   }


}
