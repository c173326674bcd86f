/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.util;

import javax.faces.context.FacesContext;

public class FacesUtil {
  private FacesUtil() {
  }

  /** The request attribute of the current request with that name, or null. */
  public static Object getRequestMapValue(String name) {
    FacesContext context = FacesContext.getCurrentInstance();
    return (context != null) ? context.getExternalContext().getRequestMap().get(name) : null;
  }
}
