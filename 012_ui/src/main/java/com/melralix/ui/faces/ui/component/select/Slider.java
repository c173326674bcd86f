/*
 * A slider component that registers its stylesheets and scripts with the current ResourceHolder
 * when constructed. It exposes range, bounds, prefix and postfix, thumb image, tick marks,
 * animation, direction and type options to its renderer. Getters resolve each option through
 * ValueBindings.get with the property name, the local field and, for most options, a fallback.
 * Most setters write the field directly, but prefix, postfix, minValue and maxValue go to
 * ValueBindings.set instead. saveState and restoreState carry all twelve fields in one fixed slot
 * order.
 */
package com.melralix.ui.faces.ui.component.select;

import com.melralix.ui.faces.ui.resource.ResourceHelper;
import com.melralix.ui.faces.ui.resource.ResourceHolder;
import com.melralix.ui.faces.ui.util.ValueBindings;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

public class Slider extends UIComponentBase
{
	public static final String COMPONENT_TYPE = "vdr.faces.ui.Slider";
	public static final String COMPONENT_FAMILY = "vdr.faces";
	public static final String DEFAULT_RENDERER = "vdr.faces.ui.SliderRenderer";
	/**
	 * Values for direction and type. getDirection falls back to DIRECTION_HORZ and getType falls
	 * back to TYPE_DUAL.
	 */
	public static final String DIRECTION_HORZ = "horz";
	public static final String DIRECTION_VERT = "vert";
	public static final String TYPE_DUAL = "dual";

    public static final String PROP_VAR = "var";
    public static final String PROP_FOR = "for";
	public static final String PROP_POSTFIX = "postfix";
	public static final String PROP_MINVALUE = "minValue";
	public static final String PROP_RANGE = "range";
	public static final String PROP_PREFIX = "prefix";
	public static final String PROP_MAXVALUE = "maxValue";
	public static final String PROP_THUMBIMAGE = "thumbImage";
	public static final String PROP_TICKMARKS = "tickMarks";
	public static final String PROP_ANIMATE = "animate";
	public static final String PROP_TYPE = "type";
	public static final String PROP_DIRECTION = "direction";

    /**
     * The boxed fields stay null until set. The getters pass a fallback for every option except
     * var, for, prefix and postfix.
     */
    private String _var;
    private String _for;
	private String _prefix;
	private String _postfix;
	private Integer _range;
	private Integer _minValue;
	private Integer _maxValue;
	private String _thumbImage;
	private Integer _tickMarks;
	private Boolean _animate;

	private String _type;
	private String _direction;

	public Slider()
	{
		super();
		setRendererType(DEFAULT_RENDERER);
		// The same registration pattern as the other components: it is skipped when the holder is
		// null, and stylesheets are added before scripts.
		ResourceHolder resHolder = ResourceHelper.getResourceHolder();
		if (resHolder != null)
		{
			resHolder.addResource("/yui/build/slider/assets/skins/sam/slider.css");
			resHolder.addResource("/yui/build/slider/assets/skins/sam/slider-skin.css");
			resHolder.addResource("/yui/build/slider/slider-min.js");
			resHolder.addResource("/vdr/slider.js");
		}
	}

	public String getFamily()
	{
		return COMPONENT_FAMILY;
	}


	/////////////////////////////////////////////////////////////////////////
    public String getVar()
    {
        return ValueBindings.get(this, PROP_VAR, _var);
    }

    public void setVar(String val)
    {
        _var = val;
    }
	
    /////////////////////////////////////////////////////////////////////////
    public String getFor()
    {
        return ValueBindings.get(this, PROP_FOR, _for);
    }

    public void setFor(String val)
    {
        _for = val;
    }

	/////////////////////////////////////////////////////////////////////////
    public String getPrefix()
    {
        return ValueBindings.get(this, PROP_PREFIX, _prefix);
    }

    public void setPrefix(String val)
    {
        // The value goes to ValueBindings.set under PROP_PREFIX; _prefix itself is assigned only
        // by restoreState. setPostfix, setMinValue and setMaxValue follow the same pattern.
        ValueBindings.set(this, PROP_PREFIX, val);
    }

	/////////////////////////////////////////////////////////////////////////
    public String getPostfix()
    {
        return ValueBindings.get(this, PROP_POSTFIX, _postfix);
    }

    public void setPostfix(String val)
    {
        ValueBindings.set(this, PROP_POSTFIX, val);
    }
    
    /////////////////////////////////////////////////////////////////////////
    public int getRange()
    {
        // The fallbacks are range 173, minValue 0 and maxValue 200. No method here relates range,
        // minValue and maxValue to each other.
        return ValueBindings.get(this, PROP_RANGE, _range, 173);
    }

    public void setRange(int val)
    {
        // Autoboxes into _range, so once set, the field cannot return to null.
        _range = val;
    }
    
    /////////////////////////////////////////////////////////////////////////
    public int getMinValue()
    {
        return ValueBindings.get(this, PROP_MINVALUE, _minValue, 0);
    }

    public void setMinValue(int val)
    {
        ValueBindings.set(this, PROP_MINVALUE, val);
    }
    
    /////////////////////////////////////////////////////////////////////////
    public int getMaxValue()
    {
        return ValueBindings.get(this, PROP_MAXVALUE, _maxValue, 200);
    }

    public void setMaxValue(int val)
    {
        ValueBindings.set(this, PROP_MAXVALUE, val);
    }
    
    /////////////////////////////////////////////////////////////////////////
    public String getThumbImage()
    {
        // The fallback thumb image lies under the same /yui/build/slider tree that the constructor
        // registers.
        return ValueBindings.get(this, PROP_THUMBIMAGE, _thumbImage, "/yui/build/slider/assets/thumb-n.gif");
    }

    public void setThumbImage(String val)
    {
        _thumbImage = val;
    }
    
    /////////////////////////////////////////////////////////////////////////
    public int getTickMarks()
    {
        return ValueBindings.get(this, PROP_TICKMARKS, _tickMarks, 1);
    }

    public void setTickMarks(int val)
    {
        _tickMarks = val;
    }

    /////////////////////////////////////////////////////////////////////////
    public boolean isAnimate()
    {
        return ValueBindings.get(this, PROP_ANIMATE, _animate, false);
    }

    public void setAnimate(boolean val)
    {
        _animate = val;
    }

    /////////////////////////////////////////////////////////////////////////
    public String getDirection()
    {
        return ValueBindings.get(this, PROP_DIRECTION, _direction, DIRECTION_HORZ);
    }

    public void setDirection(String val)
    {
        _direction = val;
    }
    
    /////////////////////////////////////////////////////////////////////////
    public String getType()
    {
        return ValueBindings.get(this, PROP_TYPE, _type, TYPE_DUAL);
    }

    public void setType(String val)
    {
        _type = val;
    }

    @Override
    public Object saveState(FacesContext context)
    {
        // Slot order is 0 for the super state, then var, for, prefix, postfix, range, minValue,
        // maxValue, thumbImage, tickMarks, animate, direction and type. restoreState reads the
        // same order, so both methods must change together.
        Object[] values = new Object[13];
        values[0] = super.saveState(context);
        values[1] = _var;
        values[2] = _for;
		values[3] = _prefix;
		values[4] = _postfix;
		values[5] = _range;
		values[6] = _minValue;
		values[7] = _maxValue;
		values[8] = _thumbImage;
		values[9] = _tickMarks;
		values[10] = _animate;
        values[11] = _direction;
        values[12] = _type;
        return ((Object) (values));
    }

    @Override
    public void restoreState(FacesContext context, Object state)
    {
        // A state array shorter than thirteen elements throws ArrayIndexOutOfBoundsException
        // partway through the restore.
        Object values[] = (Object[])state;
        int idx = 0;
        super.restoreState(context, values[idx++]);
        _var = (String)values[idx++];
        _for = (String)values[idx++];
		_prefix = (String)values[idx++];
		_postfix = (String)values[idx++];
		// The Integer and Boolean casts must match the boxed types that saveState wrote.
		_range = (Integer)values[idx++];
		_minValue = (Integer)values[idx++];
		_maxValue = (Integer)values[idx++];
		_thumbImage = (String)values[idx++];
		_tickMarks = (Integer)values[idx++];
		_animate = (Boolean)values[idx++];
		_direction = (String)values[idx++];
        // Reads slot 12 without incrementing idx, so adding a slot after it also requires adding
        // idx++ here.
        _type = (String)values[idx];
    }
}
