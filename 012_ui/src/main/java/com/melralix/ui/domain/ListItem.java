package com.melralix.ui.domain;

import org.apache.commons.lang.StringUtils;

/**
 * Class encapsulating an item in a list that can be used as the label item. A list item has ability to reference
 * another list item
 */
public class ListItem extends LabelItemBase implements ListNavigation
{
    /**
     * Constructor
     */
    public ListItem()
    {
    }

    /**
     * Return parent list item
     *
     * @return parent item
     */
    public ListItem getPrevious()
    {
        return _prev;
    }

    /**
     * Set parent list item
     *
     * @param item parent item
     */
    public void setPrevious(ListItem item)
    {
        _prev = item;
    }

    /**
     * Return next list item
     *
     * @return next item
     */
    public ListItem getNext()
    {
        return _next;
    }

    /**
     * Set next list item
     *
     * @param item next item
     */
    public void setNext(ListItem item)
    {
        _next = item;
    }

    /**
     * Return the path up the list hierarchy in order of items including the current one
     *
     * @return string encapsulating previous list items into a path
     */
    public String getPath()
    {
        // Walks getPrevious recursively and joins labels with ':'. A previous item labelled "Docs"
        // and this one labelled "Reports" give "Docs:Reports". The walk stops at the first
        // previous item with an empty label, and the links must not form a cycle.
        String path = getLabel();

        return (_prev != null && StringUtils.isNotEmpty(_prev.getLabel()) ? _prev.getPath() + ":" : "") + (StringUtils.isNotEmpty(path) ? path : "");
    }

    private ListItem _prev = null;
    private ListItem _next = null;
}
