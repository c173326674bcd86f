/*
 * Copies the chart attributes that ChartJspTag stored onto a chart component, after the inherited
 * properties. Each key gets its own conversion: strings for names, colours and text, integers for
 * sizes and dimensions, a boolean for 3D and a binding for model.
 */
package com.melralix.ui.faces.ui.tag.chart;

import com.melralix.ui.faces.ui.tag.AbstractJSFTag;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class ChartTag extends AbstractJSFTag {
    @Override public void setComponentProperties(FacesContext context, UIComponent comp) {
        // The superclass call runs first, so the common properties are applied before the
        // chart-specific ones.
        super.setComponentProperties(context, comp);
        
        // ChartJspTag has no var setter; the value is stored by UIComponentJSPTag.setVar.
        setStringProperty(comp, "var");
        setStringProperty(comp, "view");
        setPropertyBinding(comp, "model");
        setBooleanProperty(comp, "3D");
        setStringProperty(comp, "select");
        setStringProperty(comp, "selection");
        setStringProperty(comp, "backgroundColor");
        setStringProperty(comp, "colors");
        setIntProperty(comp, "fontSize");
        setIntProperty(comp, "height");
        setIntProperty(comp, "width");
        setStringProperty(comp, "legend");
        setIntProperty(comp, "legendFontSize");
        setStringProperty(comp, "legendTextColor");
        setStringProperty(comp, "title");
        setStringProperty(comp, "titleColor");
        setIntProperty(comp, "titleFontSize");
        setIntProperty(comp, "tooltipFontSize");
        setIntProperty(comp, "tooltipHeight");
        setIntProperty(comp, "tooltipWidth");
    }
}
