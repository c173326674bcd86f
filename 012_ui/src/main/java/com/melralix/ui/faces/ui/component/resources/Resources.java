/*
 * A UI component that, when constructed, registers the shared scripts and stylesheets with the
 * current ResourceHolder and sets ResourcesRenderer as its renderer type. Its saved state is only
 * the base component state, wrapped in a one-element array.
 */
package com.melralix.ui.faces.ui.component.resources;

import com.melralix.ui.faces.ui.resource.ResourceHelper;
import com.melralix.ui.faces.ui.resource.ResourceHolder;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

public class Resources extends UIComponentBase
{
	public static final String COMPONENT_TYPE = "vdr.faces.ui.Resources";
	public static final String COMPONENT_FAMILY = "vdr.faces";
	public static final String DEFAULT_RENDERER = "vdr.faces.ui.ResourcesRenderer";
	
	public Resources()
	{
		super();
		
		setRendererType(DEFAULT_RENDERER);
		
		ResourceHolder resHolder = ResourceHelper.getResourceHolder();
		// If no holder is available, nothing is registered and the component is still built.
		if (resHolder != null)
		{
			resHolder.addResource("/jquery/jquery-1.3.2.min.js");
			resHolder.addResource("/yui/build/utilities/utilities.js");
			resHolder.addResource("/vdr/jsf.js");
			resHolder.addResource("/inc/functions.js");
			resHolder.addResource("/css/main.css");
			resHolder.addResource("/css/blue_refines.css");
			resHolder.addResource("/css/blue_hits.css");
			resHolder.addResource("/css/blue_panel.css");
		}
		
	}
	
	public String getFamily()
	{
		return COMPONENT_FAMILY;
	}
	
	@Override
	public Object saveState(FacesContext context)
    {
        Object[] values = new Object[1];
        values[0] = super.saveState(context);
        return ((Object) (values));
    }

	@Override
    public void restoreState(FacesContext context, Object state)
    {
        // Expects the one-element array written by saveState, and hands slot 0 back to the base
        // class.
        Object values[] = (Object[])state;
        super.restoreState(context, values[0]);
    }
}
