/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.taglib.jsp;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

import org.openfaces.taglib.internal.AbstractTag;

/** JSP side of the component tags. */
public abstract class AbstractComponentJspTag {

  /** Makes expressions through the application's expression factory, as JSP pages do. */
  public static final AbstractTag.ExpressionCreator JSP_EXPRESSION_CREATOR = new AbstractTag.ExpressionCreator() {
    public ValueExpression createValueExpression(FacesContext context, String expression, Class<?> expectedType) {
      return context.getApplication().getExpressionFactory()
          .createValueExpression(context.getELContext(), expression, expectedType);
    }
  };
}
