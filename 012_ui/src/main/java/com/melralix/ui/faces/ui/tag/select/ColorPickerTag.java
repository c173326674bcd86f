/*
 * Applies the colour picker's own attributes after the input handling inherited from
 * AbstractJSFInputTag, which sets value, validator, value change listener, converter, required and
 * immediate.
 */
package com.melralix.ui.faces.ui.tag.select;

import com.melralix.ui.faces.ui.tag.AbstractJSFInputTag;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class ColorPickerTag extends AbstractJSFInputTag {

    @Override public void setComponentProperties(FacesContext context, UIComponent comp) {
        // The inherited call casts the component to UIInput, so this tag only works on input
        // components. Below, var, header and buttonClass are set as strings and the remaining
        // flags as booleans.
        super.setComponentProperties(context, comp);
        
        setStringProperty(comp, "var");
        setStringProperty(comp, "header");
        setBooleanProperty(comp, "modal");
        setBooleanProperty(comp, "showControls");
        setBooleanProperty(comp, "showHexControls");
        setBooleanProperty(comp, "showHexSummary");
        setBooleanProperty(comp, "showHsvControls");
        setBooleanProperty(comp, "showRGBcontrols");
        setBooleanProperty(comp, "showWebSafe");
        setStringProperty(comp, "buttonClass");
    }
}
