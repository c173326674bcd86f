/*
 * An input component for choosing a color. Its constructor registers the picker's stylesheets and
 * scripts with the current ResourceHolder, and its getters expose the display options a renderer
 * reads. Each option is held in a nullable field that its setter fills. The getter passes the
 * property name, that field and a fallback value to ValueBindings.get. saveState and restoreState
 * carry the fields across requests in a fixed-order array, so the field list and both methods must
 * change together.
 */
package com.melralix.ui.faces.ui.component.select;

import com.melralix.ui.faces.ui.resource.ResourceHelper;
import com.melralix.ui.faces.ui.resource.ResourceHolder;
import com.melralix.ui.faces.ui.util.ValueBindings;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;

public class ColorPicker extends UIInput
{
    public static final String COMPONENT_TYPE = "vdr.faces.ui.ColorPicker";
    public static final String COMPONENT_FAMILY = "vdr.faces";
    public static final String DEFAULT_RENDERER = "vdr.faces.ui.ColorPickerRenderer";

    /**
     * Property names handed to ValueBindings.get, one for each option field below.
     */
    public static final String PROP_VAR = "var";
    public static final String PROP_HEADER = "header";
    public static final String PROP_MODAL = "modal";
    public static final String PROP_SHOWCONTROLS = "showControls";
    public static final String PROP_SHOWHEXCONTROLS = "showHexControls";
    public static final String PROP_SHOWHEXSUMMARY = "showHexSummary";
    public static final String PROP_SHOWHSVCONTROLS = "showHsvControls";
    public static final String PROP_SHOWRGBCONTROLS = "showRGBcontrols";
    public static final String PROP_SHOWWEBSAFE = "showWebSafe";
    public static final String PROP_BUTTONCLASS = "buttonClass";
    
    /**
     * The boxed types let each field stay null while no setter has run, which is distinct from an
     * explicit false or an explicit string.
     */
    private String _var;
    private String _header;
    private Boolean _modal;
    private Boolean _showControls;
    private Boolean _showHexControls;
    private Boolean _showHexSummary;
    private Boolean _showHsvControls;
    private Boolean _showRGBControls;
    private Boolean _showWebSafe;
    private String _btnClass;
    
    /**
     * setRendererType ties the component to the ColorPickerRenderer type id, and a renderer must
     * be registered under that id for the picker to render.
     */
    public ColorPicker()
    {
        super();

        setRendererType(DEFAULT_RENDERER);

        // Each new instance registers again. The stylesheets are added first, then the scripts,
        // with the component's own colorpicker.js last. If the holder is null, nothing is added.
        ResourceHolder resHolder = ResourceHelper.getResourceHolder();
        if (resHolder != null)
        {
        	resHolder.addResource("/yui/build/slider/assets/skins/sam/slider.css");
        	resHolder.addResource("/yui/build/container/assets/skins/sam/container.css");
            resHolder.addResource("/yui/build/button/assets/skins/sam/button.css");
            resHolder.addResource("/yui/build/colorpicker/assets/skins/sam/colorpicker.css");
            
            resHolder.addResource("/yui/build/slider/slider-min.js");
            resHolder.addResource("/yui/build/container/container-min.js");
            resHolder.addResource("/yui/build/button/button-min.js");
            resHolder.addResource("/yui/build/colorpicker/colorpicker-min.js");
            resHolder.addResource("/vdr/colorpicker.js");
        }
    }

    /**
     * The family is the same "vdr.faces" that Resources and Slider use, and together with the
     * renderer type it selects the renderer.
     */
    public String getFamily()
    {
        return COMPONENT_FAMILY;
    }

    /////////////////////////////////////////////////////////////////////////
    // var, 
    // Name of Bean Variable to read in
    public String getVar()
    {
        // Uses the ValueBindings.get overload that takes no fallback value.
        return ValueBindings.get(this, PROP_VAR, _var);
    }

    public void setVar(String value)
    {
        _var = value;
    }

    /////////////////////////////////////////////////////////////////////////
    // header, Headers & Text
    public String getHeader()
    {
        // Passes "Choose a color" as the fallback header.
        return ValueBindings.get(this, PROP_HEADER, _header, "Choose a color");
    }

    public void setHeader(String header)
    {
        _header = header;
    }

    /////////////////////////////////////////////////////////////////////////
    public boolean isModal()
    {
        // modal and the five show flags below all pass true as their fallback value.
        return ValueBindings.get(this, PROP_MODAL, _modal, true);
    }

    public void setModal(boolean val)
    {
        // Autoboxes the primitive into _modal, so after any setter call the field is non-null, and
        // no setter can put it back to null.
        _modal = val;
    }

    /////////////////////////////////////////////////////////////////////////
    public boolean isShowControls()
    {
        return ValueBindings.get(this, PROP_SHOWCONTROLS, _showControls, true);
    }

    public void setShowControls(boolean val)
    {
        _showControls = val;
    }
    
    /////////////////////////////////////////////////////////////////////////
    public boolean isShowHexControls()
    {
        return ValueBindings.get(this, PROP_SHOWHEXCONTROLS, _showHexControls, true);
    }

    public void setShowHexControls(boolean val)
    {
        _showHexControls = val;
    }

    /////////////////////////////////////////////////////////////////////////
    public boolean isShowHexSummary()
    {
        return ValueBindings.get(this, PROP_SHOWHEXSUMMARY, _showHexSummary, true);
    }

    public void setShowHexSummary(boolean val)
    {
        _showHexSummary = val;
    }
    
    /////////////////////////////////////////////////////////////////////////
    public boolean isShowHsvControls()
    {
        return ValueBindings.get(this, PROP_SHOWHSVCONTROLS, _showHsvControls, true);
    }

    public void setShowHsvControls(boolean val)
    {
        _showHsvControls = val;
    }
    
    /////////////////////////////////////////////////////////////////////////
    public boolean isShowRGBControls()
    {
        return ValueBindings.get(this, PROP_SHOWRGBCONTROLS, _showRGBControls, true);
    }

    public void setShowRGBControls(boolean val)
    {
        _showRGBControls = val;
    }
    
    /////////////////////////////////////////////////////////////////////////
    public boolean isShowWebSafe()
    {
        return ValueBindings.get(this, PROP_SHOWWEBSAFE, _showWebSafe, true);
    }

    public void setShowWebSafe(boolean val)
    {
        _showWebSafe = val;
    }
    
    /////////////////////////////////////////////////////////////////////////
    public String getButtonClass()
    {
        // Passes "v-picker-disp" as the fallback class name.
        return ValueBindings.get(this, PROP_BUTTONCLASS, _btnClass, "v-picker-disp");
    }

    public void setButtonClass(String val)
    {
        _btnClass = val;
    }
    
    @Override
    public Object saveState(FacesContext context)
    {
        // Slot order is: 0 super state, 1 var, 2 header, 3 modal, then the five show flags in
        // declaration order, then the button class. restoreState reads the slots with an
        // incrementing index. Adding a value means inserting it at the same position in both
        // methods and raising the array size.
        Object[] values = new Object[11];
        values[0] = super.saveState(context);
        values[1] = _var;
        values[2] = _header;
        values[3] = _modal;
        values[4] = _showControls;
        values[5] = _showHexControls;
        values[6] = _showHexSummary;
        values[7] = _showHsvControls;
        values[8] = _showRGBControls;
        values[9] = _showWebSafe;
        values[10] = _btnClass;
        return ((Object) (values));
    }

    @Override
    public void restoreState(FacesContext context, Object state)
    {
        // This expects the eleven-element array written by saveState. A shorter array throws
        // ArrayIndexOutOfBoundsException partway through the restore.
        Object values[] = (Object[])state;
        int idx = 0;
        super.restoreState(context, values[idx++]);
        _var = (String)values[idx++];
        _header = (String)values[idx++];
        // Each cast must match the boxed type saveState wrote to that slot, or a
        // ClassCastException is thrown.
        _modal = (Boolean)values[idx++];
        _showControls = (Boolean)values[idx++];
        _showHexControls = (Boolean)values[idx++];
        _showHexSummary = (Boolean)values[idx++];
        _showHsvControls = (Boolean)values[idx++];
        _showRGBControls = (Boolean)values[idx++];
        _showWebSafe = (Boolean)values[idx++];
        _btnClass = (String)values[idx++];
    }
}
