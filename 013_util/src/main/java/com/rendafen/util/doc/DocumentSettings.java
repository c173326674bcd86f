package com.rendafen.util.doc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class DocumentSettings contains data related to a document to process:
 * input and output files and their types. It also manages document-specific properties.
 */
public class DocumentSettings {
  
  /** The input file */
  private File _input = null;
  
  /** The output file */
  private File _output = null;
  
  /** The input file type expected. */
  private DocType _inDocType = null;
  
  /** The output file type expected. */
  private DocType _outDocType = null;
  
  /** The load properties. */
  private Map<String, Object> _loadProperties = null;

  /** The store properties. */
  private Map<String, Object> _storeProperties = null;
  
  /** The DocumentManager used. */
  private final DocMan _docManager;
  
  /**
   * Instantiates a new DocumentSettings object.
   *
   * @param docManager the DocumentManager used.
   */
  public DocumentSettings(DocMan docManager) {
    // The manager is fixed for the life of these settings; reset() does not clear it.
    _docManager = docManager;
  }

  /**
   * Resets the settings: resets the input and output files and their types.
   * The load and store properties are kept.
   */
  public void reset() {
    _input = null;
    _output = null;
    _inDocType = null;
    _outDocType = null;
  }

  /**
   * Gets the document manager.
   *
   * @return the document manager
   */
  public DocMan getDocManager() {
    return _docManager;
  }
  
  /**
   * Sets the output file.
   *
   * @param output the new output file
   */
  public void setOutputFile(File output) {
    _output = output;
  }

  /**
   * Gets the output file.
   *
   * @return the output file
   */
  public File getOutputFile() {
    return _output;
  }

  /**
   * Sets the input file.
   *
   * @param input the new input file
   */
  public void setInputFile(File input) {
    _input = input;
  }

  /**
   * Gets the input file.
   *
   * @return the input file
   */
  public File getInputFile() {
    return _input;
  }

  /**
   * Sets the output document type.
   *
   * @param outDocType the new output document type
   */
  public void setOutputDocType(DocType outDocType) {
    // Types are never derived from the files here; callers set files and types separately.
    _outDocType = outDocType;
  }
  
  /**
   * Gets the output document type.
   *
   * @return the output document type
   */
  public DocType getOutputDocType() {
    return _outDocType;
  }
  
  /**
   * Sets the input document type.
   *
   * @param inDocType the new input document type
   */
  public void setInputDocType(DocType inDocType) {
    _inDocType = inDocType;
  }

  /**
   * Gets the input document type.
   *
   * @return the input document type
   */
  public DocType getInputDocType() {
    return _inDocType;
  }
  
  /**
   * Sets the load properties.
   *
   * @param props the properties used when loading a document
   */
  public void setLoadProperties(Map<String, Object> props) {
    // The map is kept by reference, so later changes by the caller show up in the next copy
    // returned by getLoadProperties.
    _loadProperties = props;
  }
  
  /**
   * Gets the load properties.
   *
   * @return properties to be used when loading a document
   */
  public Map<String, Object> getLoadProperties() {
    // Returns a shallow copy: callers may add or remove keys without touching the stored map, but
    // the values are shared. Returns null, not an empty map, when no properties were set.
    Map<String, Object> loadProps = null;
    
    if (_loadProperties != null) {
      loadProps = new HashMap<String, Object>();
      loadProps.putAll(_loadProperties);
    }
    
    return loadProps;
  }
  
  /**
   * Sets the store properties.
   *
   * @param props the properties used when storing a document
   */
  public void setStoreProperties(Map<String, Object> props) {
    _storeProperties = props;
  }
  
  /**
   * Gets the store properties.
   *
   * @return properties to be used when storing a document
   */
  public Map<String, Object> getStoreProperties() {
    // Same rule as getLoadProperties: a fresh HashMap copy, or null when unset.
    Map<String, Object> storeProps = null;
    
    if (_storeProperties != null) {
      storeProps = new HashMap<String, Object>();
      storeProps.putAll(_storeProperties);
    }
    
    return storeProps;
  }
}
