/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.component.chart;

/** A series of key/value tuples. */
public interface Series {
  Tuple[] getTuples();
}
