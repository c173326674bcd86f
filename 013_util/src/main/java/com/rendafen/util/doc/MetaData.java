package com.rendafen.util.doc;

import java.util.Map;
import java.util.Set;

/**
 * The Interface MetaData: provides meta data management methods.
 */
public interface MetaData {
  
  /**
   * get Meta Data.
   *
   * @return the meta data
   */
  Map<String, Object> getMetaData();

  /**
   * get Meta keys.
   *
   * @return the Meta keys
   */
  Set<String> getMetaKeys();

  /**
   * Adds the meta.
   *
   * @param key the key
   * @param value the value
   */
  void addMeta(String key, Object value);

  /**
   * Gets the meta value.
   *
   * @param key the key
   * @return the meta value
   */
  Object getMetaValue(String key);
}
