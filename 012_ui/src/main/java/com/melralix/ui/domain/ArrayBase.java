package com.melralix.ui.domain;

import java.io.Serializable;

/**
 * Common base of the growable arrays (ObjectArray and its subclasses): the size counters that
 * the subclasses maintain, and the read-only portion they can be given.
 */
public abstract class ArrayBase implements Serializable
{
    /**
     * Return the number of elements, the read-only ones included
     *
     * @return the size of this array
     */
    public int getSize()
    {
        return _size;
    }

    /**
     * Clear array content
     */
    public abstract void clear();

    /**
     * Associate the read-only array with this array
     *
     * @param array read-only array
     * @param clear true if existing data is to be deleted, false otherwise
     */
    public abstract void setReadOnlyArray(ArrayBase array, boolean clear);

    protected int _size = 0;

    protected int _maximumCapacity = Integer.MAX_VALUE;

    protected int _readOnlyArraySize = 0;
}
