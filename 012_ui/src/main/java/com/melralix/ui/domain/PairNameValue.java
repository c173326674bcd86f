package com.melralix.ui.domain;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a pair of data items (a tuple??) where one is a key that uniquely identifies
 * another data item which represents its value.
 *
 */
public class PairNameValue implements Serializable
{
    /**
     * Constructor
     */
    public PairNameValue()
    {
    }
    
    /**
     * Constructor
     * @param name the name of the name-value pair
     * @param val the value of the name-value pair
     */
    public PairNameValue(String name, Object val)
    {
        _name = name;
        _value = val;
    }
    
    /**
     * Return the name of the name-value pair in lower case
     * @return name of the tuple in lower case
     */
    public String getNameIgnoreCase()
    {
        // Requires a name, which the no-argument constructor leaves null. Lower-casing follows the
        // default locale.
        return _name.toLowerCase();
    }    
    
    /**
     * Return the name of the name-value pair
     * @return name of the tuple
     */
    public String getName()
    {
        return _name;
    }
    
    /**
     * Set the name of the name-value pair
     * @param name name of the tuple
     */
    public void setName(String name)
    {
        _name = name;
    }    
    
    /**
     * Returns the value of the pair in String format
     */
    public String getValue()
    {
        // Null and the empty string both come back as "", so callers never get null. Other objects
        // give their toString.
        if (_value == null)
        {
            return "";
        }
        
        if (_value instanceof String)
        {
            if (StringUtils.isEmpty((String)_value))
            {
                return "";
            }
            else
            {
                return (String)_value;
            }
        }
        else
        {
            return _value.toString();
        }
    }
    
    /**
     * Set the value of the pair
     */
    public void setValue(Object val)
    {
        // Any object is accepted, but serializing this pair needs the value to be serializable
        // too.
        _value = val;
    }
    
    @Override
    public String toString()
    {
        return getValue();
    }
    
    //attributes
    /**
     * Name of the name value pair
     */
    private String _name;
    
    /**
     * Value of the pair
     */
    private Object _value = null;
}
