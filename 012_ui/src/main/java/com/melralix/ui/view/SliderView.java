/*
 * Base slider that holds a numeric range plus a prefix and postfix for display. initData computes
 * the range through getMinValue(Object) and getMaxValue(Object). Subclasses must override those
 * two methods, along with getRefinedData and getIncludedData, because the base versions throw
 * UnsupportedOperationException with a display message.
 */
package com.melralix.ui.view;

import com.melralix.ui.util.Info;

/**
 * Handle categories of the same or only different by values
 * (for instance, years).
 */
public class SliderView extends ItemBaseView
{
    private String _prefix = "";
    private String _postfix = "";
    /**
     * Both ends start at 0, the same values that reset restores.
     */
    private int _minValue = 0;
    private int _maxValue = 0;

    public SliderView()
    {
        super();
    }
    
    /**
     * Zeroes only the range; prefix and postfix keep their values.
     */
    public void reset()
    {
        setMinValue(0);
        setMaxValue(0);
    }
    
    public void clear()
    {
        super.clear();
        reset();
    }

    public String getPrefix()
    {
        return _prefix;
    }
    
    public void setPrefix(String prefix)
    {
        _prefix = prefix;
    }
    
    public String getPostfix()
    {
        return _postfix;
    }
    
    public void setPostfix(String postfix)
    {
        _postfix = postfix;
    }
    
    public int getMinValue()
    {
        return _minValue;
    }
    
    public void setMinValue(int minValue)
    {
        _minValue = minValue;
    }
    
    public int getMaxValue()
    {
        return _maxValue;
    }
    
    public void setMaxValue(int maxValue)
    {
        _maxValue = maxValue;
    }

    public void initData(Object data)
    {
        // The range is computed from the argument before setData stores it, so the overrides never
        // read the previously stored data.
        setMinValue(getMinValue(data));
        setMaxValue(getMaxValue(data));
        setData(data);
    }

    public Object getRefinedData(Object data)
    {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }
     
    public Object getIncludedData(Object data)
    {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }

    protected int getMinValue(Object data)
    {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }
    
    protected int getMaxValue(Object data)
    {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }
}
