package com.melralix.ui.domain;

/**
 * The interface to be implemented by any class that needs to provide path information for an item
 */
public interface PathItem extends LabelItem
{
    /**
     * Return full path for this item
     *
     * @return full path
     */
    public String getFullPath();
}
