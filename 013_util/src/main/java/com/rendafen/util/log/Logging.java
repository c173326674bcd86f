package com.rendafen.util.log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Class Logging manages the Logging parameters.
 */
public class Logging {
  
  /** The Logging parameter: properties.*/
  public static final String LOGGING_PARAM_PROPS = "props";
  
  /** The Logging parameter: file. */
  public static final String LOGGING_PARAM_FILE = "file";

  /** The Logging parameter: URL. */
  public static final String LOGGING_PARAM_URL = "url";

  /** The Logging parameters. */
  private static Map<String, Object> _params = null;
  
  /**
   * Sets the Logging parameter.
   *
   * @param key the key
   * @param val the value
   */
  public static void setParam(String key,Object val) {
    // Created on first set; until then getParam returns null for every key.
    if (_params == null)
      _params = new HashMap<String, Object>();
    
    _params.put(key, val);
  }
  
  /**
   * Gets the Logging parameter.
   *
   * @param key the key
   * @return the param value
   */
  public static Object getParam(String key) {
    return _params != null ? _params.get(key) : null;
  }
  
  /**
   * Returns the content to log of a mapping between some parameter names and values.
   *
   * @param params the log parameters
   * @return the string
   */
  protected static String getLoggingContent(Map params) {
    // Array values give one "key: item" line per element, e.g. {a=[1,2]} gives "a: 1\na: 2\n". A
    // null value or element throws NullPointerException.
    Set keys = params.keySet();
    StringBuilder sb = new StringBuilder();
    
    for (Object key: keys) {
      Object val = params.get(key);

      if (val instanceof Object[])
        for (Object obj: (Object[])val)
          sb.append(key.toString()).append(": ").append(obj.toString()).append("\n");
      else
        sb.append(key.toString()).append(": ").append(val.toString()).append("\n");
    }

    return sb.toString();
  }
}
