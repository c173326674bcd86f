package com.rendafen.util.doc;

import java.util.List;

/**
 * The Interface DocMan represents a document manager. It manages a set of 
 * {@link DocType} objects that define office file formats and their
 * associated settings.
 */
public interface DocMan {

  /**
   * Gets the document types.
   *
   * @return the type_list
   */
  List<DocType> getDocTypes();

  /**
   * Adds the document type.
   *
   * @param docType the document type
   */
  public void addDocType(DocType docType);

  /**
   * Gets the document type from a given extension.
   *
   * @param ext the file extension
   * @return the document type
   */
  public DocType getTypeFromExt(String ext);

  /**
   * Gets the default document type.
   *
   * @return the default type
   */
  public DocType getDefaultType();

  /**
   * Gets the document type from a given Media Type (Mime type).
   *
   * @param mediaType the media type
   * @return the document type
   */
  public DocType getTypeFromMediaType(String mediaType);
}
