/*
 * Document kinds; PropDocType keys its per-family store properties by these values.
 */
package com.rendafen.util.doc;

public enum DocFamily {
  GENERICTEXT,
  SPREADSHEET,
  PRESENTATION,
  DRAWING,
  
  OTHER
}
