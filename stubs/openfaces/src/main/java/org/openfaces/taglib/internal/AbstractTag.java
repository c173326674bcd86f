/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.taglib.internal;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/** Base of the component tags; holds the way tags make expressions from attribute text. */
public abstract class AbstractTag {

  /** Makes a value expression from an attribute's text. */
  public interface ExpressionCreator {
    ValueExpression createValueExpression(FacesContext context, String expression, Class<?> expectedType);
  }
}
