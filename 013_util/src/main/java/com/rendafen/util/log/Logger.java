package com.rendafen.util.log;

import com.rendafen.util.io.FileHelper;
import com.rendafen.util.io.InvalidPathException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;

/**
 * The Class Logger represents the log manager.
 */
public class Logger extends Logging {
  /** The Constant CONFIG_PROP_LOGFILE_DAILY. */
  public static final String CONFIG_PROP_LOGFILE_DAILY = "log4j.appender.Daily.File";
  
  /** The Constant CONFIG_PROP_LOGFILE_FILE. */
  public static final String CONFIG_PROP_LOGFILE_FILE = "log4j.appender.File.File";

  /** The configuration file used. */
  public static final String CONFIG_FILE_DEFAULT = "log4j.properties";

  /** The base configuration folder. */
  private static String _configFolder = "";
  
  /** The indicative if the logger was initialized. */
  private static boolean _initialized = false;
  
  /** The indicative if the Logging is managed by log4j. */
  private static boolean _isLog4j = false;
  
  /**
   * Inits the default Logging system.
   */
  public static void init() {
    // Reads the config folder at call time, so setConfigFolder must run before the first log call
    // to take effect.
    init(_configFolder + CONFIG_FILE_DEFAULT);
  }
  
  /**
   * Inits the Logging system using the given parameter.
   *
   * @param param the input parameter
   */
  public static void init(Object param) {
    // Only the first initialization counts; later calls, even with other parameters, are ignored.
    if (_initialized)    
      return;
    
    // A null parameter leaves the logger uninitialized, so the next log call runs init() again.
    if (param != null) {
      // A String is taken as a properties file path, anything else as the properties object.
      // initLogFile casts that object to Properties, so other types throw ClassCastException.
      if (param instanceof String)
        setParam(Logging.LOGGING_PARAM_FILE, param);
      else
        setParam(Logging.LOGGING_PARAM_PROPS, param);
      
      // Log files go into a "logs" folder under the config folder. _initialized is set even if
      // loading failed, so setup is not retried.
      initLogFile(_configFolder + "logs");
      _initialized = true;
    }
  }

  /**
   * Inits the logging file for it to be used within a given base path.
   *
   * @param folder the folder that will contain the main log files
   */
  public static void initLogFile(String folder) {
    // Properties already set take precedence over the file parameter.
    Properties props = (Properties)Logging.getParam(Logging.LOGGING_PARAM_PROPS);
    
    if (props == null) {
      String fn = (String)Logging.getParam(Logging.LOGGING_PARAM_FILE);
      
      if ((fn != null) && (fn.length() > 0)) {
        FileInputStream file = null;
        
        try {
          file = new FileInputStream(fn);
          props = new Properties();
          props.load(file);
          // Cached so later initLogFile calls reuse the loaded properties.
          Logging.setParam(Logging.LOGGING_PARAM_PROPS, props);
        } catch (AccessControlException ex) {
          // ignored: java.util.logging is used instead
        } catch (FileNotFoundException ex) {
          // ignored: java.util.logging is used instead
        } catch (IOException ex) {
          // ignored: java.util.logging is used instead
        } finally {
          if (file != null) {
            try {
              file.close();
            } catch (IOException ex) {
            }
          }
          
        }
      }
    }

    // Without properties or a folder, _isLog4j stays false and messages go to java.util.logging.
    if ((props != null) && StringUtils.isNotEmpty(folder)) {
      try {
        if ((folder.length() > 0) && !folder.endsWith(File.separator))
          folder = folder + File.separator;

        if (FileHelper.makeDirectory(new File(folder))) {
          // The Daily appender file wins; the File appender is used only when Daily has no file
          // set, so only one of them gets the folder prefix.
          String propName = CONFIG_PROP_LOGFILE_DAILY;
          String fn = props.getProperty(propName);
          
          if (StringUtils.isEmpty(fn)) {

            propName = CONFIG_PROP_LOGFILE_FILE;
            fn = props.getProperty(propName);
          }
          
          if (StringUtils.isNotEmpty(fn)) {
            // Prefixes the folder, e.g. "app.log" becomes "logs/app.log" with an empty config
            // folder on a "/" platform. The cached properties change in place, so another call
            // prefixes again.
            props.setProperty(propName, folder +  fn);

            PropertyConfigurator.configure(props);
            _isLog4j = true;
          }
        }
      } catch (InvalidPathException ex) {
        // the log folder could not be created: log4j stays unconfigured
      }
    }
  }

  /**
   * Log a given message.
   *
   * @param className the class name
   * @param msg the given message
   */
  public static void log(String className, String msg) {
    // Logging before any init() triggers the default initialization from log4j.properties in the
    // config folder.
    if (!_initialized)
      init();
    
    if (_isLog4j) {
      org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(className);
      
      logger.info(msg);
    } else {
      java.util.logging.Logger logger = java.util.logging.Logger.getLogger(className);
      
      logger.log(Level.INFO, msg);
    }
  }
  
  /**
   * Log a given message as a warning.
   *
   * @param className the class name
   * @param msg the given message
   */
  public static void logWarn(String className, String msg) {
    if (!_initialized)
      init();
    
    if (_isLog4j) {
      org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(className);

      logger.warn(msg);        
    } else {
      java.util.logging.Logger logger = java.util.logging.Logger.getLogger(className);
      
      logger.log(Level.WARNING, msg);
    }
  }

  /**
   * Log a given message as a debug message.
   *
   * @param className the class name
   * @param msg the given message
   */
  public static void logDebug(String className, String msg) {
    if (!_initialized)
      init();
    
    if (_isLog4j) {
      org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(className);
      
      logger.debug(msg);
    } else {
      java.util.logging.Logger logger = java.util.logging.Logger.getLogger(className);
      
      // On the java.util.logging path, debug messages are logged at INFO.
      logger.log(Level.INFO, msg);
    }
  }
  
  /**
   * Log a given message as an error.
   *
   * @param className the class name
   * @param msg the given message
   */
  public static void logError(String className, String msg) {
    if (!_initialized)
      init();

    if (_isLog4j) {
      org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(className);
      
      logger.error(msg);
    } else {
      java.util.logging.Logger logger = java.util.logging.Logger.getLogger(className);
      
      logger.log(Level.SEVERE, msg);
    }
  }

  /**
   * Sets the configuration folder.
   *
   * @param configFolder the new configuration folder
   */
  public static void setConfigFolder(String configFolder) {
    _configFolder = configFolder;

    // Appends the platform separator so that plain concatenation with file names works; an empty
    // value means the working directory.
    if (StringUtils.isNotEmpty(configFolder) && !_configFolder.endsWith(File.separator))
      _configFolder = _configFolder + File.separator;
  }
}
