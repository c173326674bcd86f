/*
 * Collects registered types with store properties for a family; each registered type must be a
 * PropDocType or the cast throws ClassCastException.
 */
package com.rendafen.util.doc;

import java.util.HashSet;
import java.util.Set;

/**
 * The Class PropDocManBase implements the PropDocMan interface.
 */
public class PropDocManBase extends DocManBase implements PropDocMan {

  @Override
  public Set<DocType> getOutputTypes(DocFamily family) {
    Set<DocType> docTypes = new HashSet<DocType>();

    for (DocType docType: this.getDocTypes()) {
      PropDocType type = (PropDocType)docType;
      
      // A family mapped to null counts as absent.
      if (type.getStoreProperties(family) != null)
        docTypes.add(type);
    }

    return docTypes;
  }
}
