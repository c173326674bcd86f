/*
 * Declares the component and renderer types for a resources tag. When the base tag sets
 * properties, it checks that the created component is a Resources instance and turns a failed cast
 * into an IllegalStateException.
 */
package com.melralix.ui.faces.ui.tag.resources;

import com.melralix.ui.faces.ui.component.resources.Resources;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentELTag;

public class ResourcesTag extends UIComponentELTag {

    @Override
    protected void setProperties(UIComponent comp) {
        // Base properties are applied before the type check, so they are already set even when the
        // check then fails.
        super.setProperties(comp);
        Resources resources = null;
        try {
            resources = (Resources)comp;
            return;
        } catch (ClassCastException ex) {
            // Tripped when this tag is used on a component that is not a Resources instance.
            throw new IllegalStateException("Component class" + Resources.class.toString() + " not expected type.");
        }
    }

    public String getComponentType() {
        return "vdr.faces.ui.Resources";
    }

    public String getRendererType() {
        return "vdr.faces.ui.ResourcesRenderer";
    }
}
