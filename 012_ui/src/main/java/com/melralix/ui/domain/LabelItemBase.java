package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for a generic data item that can be used as a label item
 */
public class LabelItemBase implements LabelItem
{
    /**
     * Constructor
     */
    public LabelItemBase()
    {
        _data = null;
    }

    /**
     * Release resources used by this object
     */
    public void clear()
    {
        // The map is emptied before the field is dropped, so any caller still holding this map
        // from getParams, or who passed it to setParams, sees it emptied too.
        if (_params != null)
        {
            _params.clear();//NOPMD
            _params = null;
        }
    }

    /**
     * Return the ID of this object
     *
     * @return id
     */
    public String getId()
    {
        return _id;
    }

    /**
     * Set the ID of this object
     *
     * @param id
     */
    public void setId(String id)
    {
        _id = id;
    }

    /**
     * Clone the object
     *
     * @return newly cloned object
     */
    @Override
    public LabelItem clone()
    {
        // createInstance lets a subclass clone into its own type; copy then fills in only the
        // label and the parameters.
        LabelItem item = createInstance();

        item.copy(this);

        return item;
    }

    /**
     * Copy properties from one to another
     *
     * @param obj object to be copied
     */
    public void copy(Object obj)
    {
        // Only the label ID and the parameters are taken over; id, type, data, icon and state of
        // this item stay as they were. Objects that are not a LabelItem are ignored.
        if (obj instanceof LabelItem)
        {
            LabelItem item = (LabelItem)obj;

            setLabel(item.getLabelId());

            Map<String, String> params = item.getParams();
            String id = item.getId();
            Map<String, String> temp = null;

            // The source id travels as the "id" parameter. It goes in first, so a source parameter
            // also named "id" overwrites it.
            if (StringUtils.isNotEmpty(id))
            {
                temp = new HashMap<String, String>();
                        temp.put("id", id);
            }
            if (params != null && params.size() > 0)
            {
                if (temp == null)
                {
                    temp = new HashMap<String, String>();
                }

                Set<String> keys = params.keySet();

                for (String key : keys)
                {
                    String val = params.get(key);

                    temp.put(key,val);
                }

                // The merged map is installed only when the source has parameters; otherwise this
                // item's parameters stay unchanged.
                setParams(temp);
            }        
        }
    }

    /**
     * Return the type of this object
     *
     * @return type
     */
    public String getType()
    {
        return _type;
    }

    /**
     * Set the type of this object
     *
     * @param type
     */
    public void setType(String type)
    {
        _type = type;
    }

    /**
     * Return the data associated with this object
     *
     * @return data
     */
    public Object getData()
    {
        return _data;
    }

    /**
     * Set the data associated with this object
     *
     * @param data
     */
    public void setData(Object data)
    {
        _data = data;
    }

    /**
     * Return the label ID
     *
     * @return label ID
     */
    public String getLabelId()
    {
        return _label;
    }

    /**
     * Return the label itself
     *
     * @return return the string associated with the label ID
     */
    public String getLabel()
    {
        // Null or empty label IDs are returned unchanged.
        if (StringUtils.isEmpty(_label))
        {
            return _label;
        }
        else
        {
            // Only IDs made of "Month" and exactly two digits, such as "Month03", are resolved to
            // a display string. Any other label ID is returned as stored.
            Pattern pattern = Pattern.compile("^((Month)[0-9]{2})$");

            if (pattern.matcher(_label).find())
            {
                return Info.getDisplayString(_label);
            }
            return _label;
        }        
    }

    /**
     * Set the label ID
     *
     * @param label
     */
    public void setLabel(String label)
    {
        _label = label;
    }

    /**
     * Title is not supported by this item
     *
     * @return never returns
     */
    public String getTitle()
    {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }

    /**
     * Return the icon label associated with this item
     *
     * @return
     */
    public String getIcon()
    {
        return _icon;
    }

    /**
     * Set he icon label
     *
     * @param icon
     */
    public void setIcon(String icon)
    {
        _icon = icon;
    }

    /**
     * Return the string representation of this object
     *
     * @return string
     */
    @Override
    public String toString()
    {
        // Uses the raw label ID, not the resolved display string from getLabel.
        if (_label != null)
        {
            return _label;
        }
        else 
        if (_data != null)
        {
            return _data.toString();
        }

        return super.toString();
    }

    /**
     * Return the parameters mapped to values
     *
     * @return parameters
     */
    public Map<String, String> getParams()
    {
        return _params;
    }

    /**
     * Set parameters
     *
     * @param params
     */
    public void setParams(Map<String, String> params)
    {
        _params = params;
    }

    /**
     * Return value for the parameter specified
     *
     * @param name name of the parameter
     * @return value of the parameter
     */
    public String getParam(String name)
    {
        // Returns an empty string only when no parameter map exists. With a map, the lookup result
        // is returned as is.
        if (_params != null)
        {
            return _params.get(name);
        }

        return "";
    }

    /**
     * Return string with parameter name and value URL encoded keeping "=" intact
     *
     * @param name name of the parameter
     * @param enc encoding name
     * @return value of the parameter in URL format
     * @throws UnsupportedEncodingException 
     */
    public String getParam(String name, String enc) throws UnsupportedEncodingException
    {
        if (_params != null)
        {
            String param = _params.get(name);

            if (param != null)
            {
                // Only the text after the first '=' is encoded, so "q=a b" with UTF-8 gives
                // "q=a+b". A value with no '=' yields null, as does a missing name.
                int idx = param.indexOf("=");

                if (idx == -1)
                {
                    return null;
                }
                else
                {
                    return param.substring(0,idx+1) + URLEncoder.encode(param.substring(idx+1), enc);
                }
            }
        }

        return null;
    }

    /**
     * Set the parameter name-value pair
     *
     * @param name name of the parameter
     * @param value value of the parameter
     */
    public void setParam(String name, String value)
    {
        // The map is created lazily when the first parameter is set.
        if (_params == null)
        {
            _params = new HashMap<String, String>();
        }
        _params.put(name, value);
    }

    public int getState()
    {
        return _state;
    }

    public void setState(int state)
    {
        _state = state;
    }

    /**
     * Check for equality
     *
     * @param obj object to compare against
     * @return true if the objects are the same, false otherwise
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof LabelItem)
        {
            // Compares resolved labels ignoring case; an item without a label equals only itself.
            String label = getLabel();
            String other = ((LabelItem)obj).getLabel();

            return label != null ? label.equalsIgnoreCase(other) : obj == this;
        }

        return false;
    }

    /**
     * Return the hash code for this object
     *
     * @return a hash code
     */
    @Override
    public int hashCode()
    {
        int hash = 7;

        // Only the resolved label, ignoring case, goes into the hash, matching equals.
        String label = getLabel();
        hash = 79 * hash + (label != null ? label.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode() : 0);

        return hash;
    }

    /**
     * Subclasses override this so that clone returns an instance of their own type.
     */
    protected LabelItem createInstance()
    {
        return new LabelItemBase();
    }

    private String _id = null;
    private String _type = null;
    private Object _data = null;
    private String _label = null;
    private String _icon = null;
    private int _state = 0;
    private Map<String, String> _params = null;
}
