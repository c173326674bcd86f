package com.melralix.ui.domain;

/**
 * Generic list interface to be implemented for any data types that is a part of a linked list
 */
interface ListNavigation 
{
    /**
     * Return parent list item
     *
     * @return parent item
     */
    public ListItem getPrevious();

    /**
     * Set parent list item
     *
     * @param item parent item
     */
    public void setPrevious(ListItem item);

    /**
     * Return next list item
     *
     * @return next item
     */
    public ListItem getNext();

    /**
     * Set next list item
     *
     * @param item next item
     */
    public void setNext(ListItem item);

    /**
     * Return the path up the list hierarchy in order of items including the current one
     *
     * @return string encapsulating previous list items into a path
     */
    public String getPath();
}
