/*
 * Holder for a format's name, extension, media type and document family; every field starts null,
 * and the three-argument constructor leaves the family unset.
 */
package com.rendafen.util.doc;

/**
 * The Class DocType represents a given office file format and its associated settings.
 */
public class DocType {
  
  private String _name;
  private String _ext;
  private String _mediaType;
  private DocFamily _docFamily;

  public DocType() {
  }
  
  /**
   * DocManBase lookups call equals on the extension and media type, so set both before
   * registering.
   */
  public DocType(String name, String ext, String mediaType) {
    _name = name;
    _ext = ext;
    _mediaType = mediaType;
  }
  
  public String getName() {
    return _name;
  }
  public void setName(String name) {
    this._name = name;
  }
  public String getExtension() {
    return _ext;
  }
  public void setExtension(String ext) {
    this._ext = ext;
  }
  public String getMediaType() {
    return _mediaType;
  }
  public void setMediaType(String mediaType) {
    this._mediaType = mediaType;
  }
  /**
   * Returns the family, the same value setDocType stores.
   */
  public DocFamily getDocType() {
    return _docFamily;
  }
  public void setDocType(DocFamily docType) {
    this._docFamily = docType;
  }
}
