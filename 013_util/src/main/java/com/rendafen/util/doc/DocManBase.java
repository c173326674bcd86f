/*
 * Keeps document types in insertion order and finds one by extension or media type with a linear
 * scan that returns the first match, or null when none matches or the key is null.
 */
package com.rendafen.util.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DocManBase implements the DocMan interface.
 */
public class DocManBase implements DocMan {
  private List<DocType> _docTypes = new ArrayList<DocType>();

  public DocManBase() {
  }
  
  @Override
  public List<DocType> getDocTypes() {
    // The live list is returned, so callers adding to it change later lookups.
    return _docTypes;
  }

  @Override
  public void addDocType(DocType docType) {
    _docTypes.add(docType);
  }

  @Override
  public DocType getDefaultType() {
    // The default type is whichever was registered with extension "*".
    return getTypeFromExt("*");
  }

  @Override
  public DocType getTypeFromExt(String ext) {
    if (ext == null)
      return null;
    // Only the query is lowercased, so "PDF" finds a type stored as "pdf"; register extensions in
    // lowercase.
    String lowerExt = ext.toLowerCase();
    for (DocType docType: _docTypes)
      if (docType.getExtension().equals(lowerExt))
        return docType;
    return null;
  }

  @Override
  public DocType getTypeFromMediaType(String mediaType) {
    if (mediaType == null)
      return null;
    // Media types are compared exactly, including case.
    for (DocType docType: _docTypes)
      if (docType.getMediaType().equals(mediaType))
        return docType;
    return null;
  }
}
