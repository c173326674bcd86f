package com.melralix.ui.domain;

/**
 * Base class to be sub-classed for various types of operators. See sub-classes for details
 */
public class OperType extends BundleType
{
    public static final String getOperType(String name)
    {
        // Matching ignores case: "date" and "size" pick their own families, and any other name
        // falls back to string operators. The name must not be null.
        if (name.equalsIgnoreCase("date"))
        {
            return DateOperType.getOperType();
        }
        else
        if (name.equalsIgnoreCase("size"))
        {
            return NumOperType.getOperType();
        }
        return StringOperType.getOperType();
    }

    /**
     * Constructor
     *
     * @param value the value representing this type
     * @param desc code associated with this type   
     */
    protected OperType(int value, String desc)
    {
        super(value, desc);
    }
}
