/*
 * Adapts a JSF EL tag to a separate AbstractJSFTag delegate. Each attribute setter stores its
 * expression on the delegate under a property name. When the JSP runtime calls setProperties, the
 * delegate gets the current FacesContext and copies the stored values onto the component. The base
 * component and renderer type getters throw, so subclasses must override both.
 */
package com.melralix.ui.faces.ui.tag;

import com.melralix.ui.util.Info;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.webapp.UIComponentELTag;

import org.openfaces.taglib.jsp.AbstractComponentJspTag;

public class UIComponentJSPTag extends UIComponentELTag {
    private AbstractJSFTag _delegate = null;

    public UIComponentJSPTag(AbstractJSFTag delegate) {
        super();
        this._delegate = delegate;
        // The expression creator is set at construction, before any attribute setter can store an
        // expression on the delegate.
        _delegate.setExpressionCreator(AbstractComponentJspTag.JSP_EXPRESSION_CREATOR);
    }

    protected AbstractJSFTag getDelegate() {
        return _delegate;
    }

    @Override public void release() {
        super.release();
        // Clearing the delegate and its context after the base release keeps a finished tag's
        // values and context out of the next use.
        _delegate.cleanUp();
        _delegate.setFacesContext(null);
    }

    /* (non-Javadoc)
     * @see javax.faces.webapp.UIComponentELTag#setProperties(javax.faces.component.UIComponent)
     */
    @Override protected void setProperties(UIComponent comp) {
        FacesContext context = getFacesContext();
        // The context is set on the delegate before setComponentProperties, which also receives it
        // as an argument.
        _delegate.setFacesContext(context);
        _delegate.setComponentProperties(context, comp);
    }

    /* (non-Javadoc)
     * @see javax.faces.webapp.UIComponentTagBase#getComponentType()
     */
    @Override public String getComponentType() {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }

    /* (non-Javadoc)
     * @see javax.faces.webapp.UIComponentTagBase#getRendererType()
     */
    @Override public String getRendererType() {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }

	@Override
	public void setRendered(ValueExpression rendered) {
		super.setRendered(rendered);
        // The rendered expression goes both to the base tag and to the delegate's stored
        // properties.
        _delegate.setPropertyValue("rendered", rendered);
	}
	
	public void setVar(ValueExpression expr) {
		this.getDelegate().setPropertyValue("var", expr);	
	}
}
