/*
 * Adds the standard input attributes to the delegating JSP tag: converter, immediate, required,
 * validator, value change listener and three message texts. Each is recorded on the delegate under
 * its key. Validator and value change listener arrive as method expressions, the rest as value
 * expressions.
 */
package com.melralix.ui.faces.ui.tag;

import javax.el.MethodExpression;
import javax.el.ValueExpression;

public class UIInputJSPTag extends UIComponentJSPTag {
    public UIInputJSPTag(AbstractJSFTag delegate) {
        super(delegate);
    }
	
	public void setConverter(ValueExpression expr) {
		this.getDelegate().setPropertyValue("converter", expr);
	}
	
	public void setImmediate(ValueExpression expr) {
		this.getDelegate().setPropertyValue("immediate", expr);
	}
	
	public void setRequired(ValueExpression expr) {
		this.getDelegate().setPropertyValue("required", expr);
	}
	
	public void setValidator(MethodExpression expr) {
		this.getDelegate().setPropertyValue("validator", expr);
	}
	
	public void setValueChangeListener(MethodExpression expr) {
		this.getDelegate().setPropertyValue("valuechangelistener", expr);
	}
	
	public void setRequiredMessage(ValueExpression expr) {
		// The message keys are written all in lower case, like valuechangelistener.
		this.getDelegate().setPropertyValue("requiredmessage", expr);
	}
	
	public void setConverterMessage(ValueExpression expr) {
		this.getDelegate().setPropertyValue("convertermessage", expr);
	}
	
	public void setValidatorMessage(ValueExpression expr) {
		this.getDelegate().setPropertyValue("validatormessage", expr);
	}
}
