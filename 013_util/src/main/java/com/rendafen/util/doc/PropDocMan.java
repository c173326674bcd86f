package com.rendafen.util.doc;

import java.util.Set;

/**
 * The Interface PropDocMan represents a document manager. It manages a set of 
 * {@link PropDocType} objects that define office file formats and their
 * associated settings.
 */
public interface PropDocMan extends DocMan {

  /**
   * Gets the output types of a given document family.
   *
   * @param family the document family
   * @return the output types
   */
  public Set<DocType> getOutputTypes(DocFamily family);
}
