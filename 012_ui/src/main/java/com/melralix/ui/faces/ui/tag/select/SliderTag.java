/*
 * Applies the slider's stored attributes to its component after the common properties from
 * AbstractJSFTag. Names, labels, image, type and direction are set as strings, range, bounds and
 * tick marks as integers, and animate as a boolean.
 */
package com.melralix.ui.faces.ui.tag.select;

import com.melralix.ui.faces.ui.tag.AbstractJSFTag;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class SliderTag extends AbstractJSFTag {

    @Override public void setComponentProperties(FacesContext context, UIComponent comp) {
        super.setComponentProperties(context, comp);
        
        // The var value reaches the delegate through UIComponentJSPTag.setVar, not a slider
        // setter.
        setStringProperty(comp, "var");
        setStringProperty(comp, "for");
        setStringProperty(comp, "prefix");
        setStringProperty(comp, "postfix");
        setIntProperty(comp, "range");
        setIntProperty(comp, "minValue");
        setIntProperty(comp, "maxValue");
        setStringProperty(comp, "thumbImage");
        setIntProperty(comp, "tickMarks");
        setBooleanProperty(comp, "animate");
        setStringProperty(comp, "type");
        setStringProperty(comp, "direction");
    }
}
