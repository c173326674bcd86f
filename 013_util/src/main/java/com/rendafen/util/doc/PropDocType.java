package com.rendafen.util.doc;

import java.util.EnumMap;
import java.util.Map;

/**
 * The Class PropDocType represents an office file format and its associated settings.
 */
public class PropDocType extends DocType {

  /** properties to use when loading a document.*/
  private Map<String, Object> _loadProperties;
  
  /** properties to use when storing a document.*/
  private EnumMap<DocFamily, Object> _storeProperties;

  /**
   * Load and store properties start null until set.
   */
  public PropDocType(String name, String ext, String mediaType) {
    super(name, ext, mediaType);
  }

  public Map<String, Object> getLoadProperties() {
    return _loadProperties;
  }
  
  public void setLoadProperties(Map<String, Object> loadProperties) {
    this._loadProperties = loadProperties;
  }
  
  public EnumMap<DocFamily, Object> getStoreProperties() {
    return _storeProperties;
  }
  
  public void setStoreProperties(EnumMap<DocFamily, Object> storeProperties) {
    this._storeProperties =  storeProperties;
  }
  
  public void setStoreProperties(DocFamily family, Object storeProperties) {
    // Created lazily, so a type that never gets store properties keeps a null map.
    if (_storeProperties == null)
      _storeProperties = new EnumMap<DocFamily, Object>(DocFamily.class);

    // Replaces any earlier value for the same family; a null family throws, as EnumMap rejects
    // null keys.
    this._storeProperties.put(family, storeProperties);
  }
  
  /**
   * A non-null result marks the type as an output for that family; PropDocManBase relies on this
   * test.
   */
  public Object getStoreProperties(DocFamily family) {
    if (_storeProperties == null)
      return null;
    
    return _storeProperties.get(family);
  }
}
