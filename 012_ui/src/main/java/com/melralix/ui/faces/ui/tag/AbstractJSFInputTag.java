package com.melralix.ui.faces.ui.tag;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;

/**
 * Input-tag delegate: applies the common properties first, then the UIInput ones.
 */
public class AbstractJSFInputTag extends AbstractJSFTag {
    public AbstractJSFInputTag() {
        super();
    }
    
    @Override public void setComponentProperties(FacesContext context, UIComponent comp) {
        super.setComponentProperties(context, comp);

        // Subclasses that return false from isAutomaticValueAttributeHandling must set 'value'
        // themselves.
        if (isAutomaticValueAttributeHandling()) {
            setObjectProperty(comp, "value");
        }
        
        // This cast throws ClassCastException unless the component is a UIInput, so this delegate
        // only suits input components.
        UIInput uiInput = (UIInput) comp;
        setValidator(context, uiInput); 
        setValueChangeListener(context, uiInput);
        setConverterProperty(context, comp, "converter");
        setBooleanProperty(comp, "required");
        setBooleanProperty(comp, "immediate");
    }
    
	/**
	 * A flag indicating that the tag will automatically set 'value' properties
	 * on the component it is for.
	 * @return boolean - true (automatic) by default
	 */
	protected boolean isAutomaticValueAttributeHandling() {
		return true;
	}
}
