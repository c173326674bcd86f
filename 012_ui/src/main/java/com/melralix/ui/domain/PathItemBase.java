package com.melralix.ui.domain;

/**
 * Base class for a generic data item that can encapsulate path information and can be used as a label item
 */
public class PathItemBase extends LabelItemBase implements PathItem
{
    /**
     * Constructor
     */
    public PathItemBase() 
    {
    }

    /**
     * Return full path for this item
     *
     * @return full path
     */
    public String getFullPath() 
    {
        // Returns "" when the item has no parameters at all; otherwise whatever the map holds
        // under fullPath.
        return getParam(FULL_PATH);
    }

    // attributes
    protected static final String FULL_PATH = "fullPath";
}
