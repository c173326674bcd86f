/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.component.chart;

import java.io.Serializable;

/** One key/value point of a series. */
public class Tuple implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Object key;
  private final Object value;

  public Tuple(Object key, Object value) {
    this.key = key;
    this.value = value;
  }

  public Object getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }
}
