package com.melralix.ui.domain;

import com.melralix.ui.exception.ArrayBoundException;
import com.melralix.ui.msg.Messages;

/**
 * This class encapsulates an array. In addition, this class can add an object with dynamic sizing up to certain maximum number.
 * Associated with this array, one could specify another array that represents a read-only portion of this array. This read-only
 * array cannot be modified and added to and its size is assumed to be static and its content unvarying.<p>
 * Typical scenario for this array functionality is ComplexFilter container class. Child filter type objects are added to this
 * array. A parent ComplexFilter can specify some child filters in the hierarchy as read-only filters derived from queries
 * persisten to a DB. The actual query might not be modifiable or deleteable by the user.
 * <p>
 * The read-only array and the array content returned from this class is immutable and its modification can cause inproper
 * operation in the instance of type ComplexFilter or its hierarchy.
 */
public class ObjectArray<E> extends ArrayBase
{
    public ObjectArray(E obj)
    {
        // Starts with capacity 10 and effectively no maximum, then stores the single element.
        this();

        add(obj);
    }

    public ObjectArray()
    {
        this(10, Integer.MAX_VALUE);
    }

    /**
     * The backing array comes from create, which returns null here. A subclass must override
     * create before add or resize can work.
     */
    public ObjectArray(int initialCapacity, int maximumCapacity)
    {
        _array = create(initialCapacity);
        _maximumCapacity = maximumCapacity;
    }

    /**
     * Clear array content
     */
    @Override
    public void clear()
    {
        // Slots below the read-only size belong to the read-only portion and are kept. Only
        // entries added after them are nulled.
        for (int i=_readOnlyArraySize;i<_size;i++)
        {
            _array[i] = null;
        }

        _size = _readOnlyArraySize;
    }

    /**
     * Return the underlying array containing all elements
     * 
     * @return underlying array
     */
    public final E[] getArray()
    {
        return _array;
    }

    /**
     * Return the read-only array for this array
     *
     * @return read-only array
     */
    public final ObjectArray<E> getReadOnlyArray()
    {
        return _readOnlyArray;
    }

    /**
     * Associate the read-only array with this array
     *
     * @param readOnlyArray read--only array
     * @param clear true if existing data is to be deleted, false otherwise
     */
    public final void setReadOnlyArray(ObjectArray<E> readOnlyArray, boolean clear)
    {
        // A null read-only array leaves this array unchanged.
        if (readOnlyArray != null)
        {
            E[] ownArray = _array;
            int ownStart = _readOnlyArraySize;
            int ownSize = clear ? 0 : _size - _readOnlyArraySize;

            _readOnlyArray = readOnlyArray;
            _readOnlyArraySize = readOnlyArray.getSize();

            // Clearing relies on the new read-only size, so it must come after that size is set.
            if (clear) clear();

            // The backing array is rebuilt with the read-only elements at the front, followed by
            // any elements kept from before. Elements added later therefore follow the read-only
            // ones.
            _array = getCompleteArray();

            System.arraycopy(ownArray, ownStart, _array, _readOnlyArraySize, ownSize);

            _size = _readOnlyArraySize + ownSize;
        }
    }

    /**
     * Get element at the specified index
     *
     * @param i index
     * @return instance of the underlying type
     */
    public final E get(int i)
    {
        return _array[i];
        
    }
    /**
     * Add an instance of the underlying type to this array. If the size of this array is at the capacity,
     * resize() method gets automatically invoked to resize this array
     *
     * @param s instance to be added to this array
     * @return new size of this array
     */
    public final int add(E s)
    {
        // Growing happens only when every slot is in use.
        if (_size == _array.length)
        {
            resize();
        }

        _array[_size++] = s;

        return _size;
    }

    /**
     * Return underlying array containing data for this array in conjunctino with any read-only array set for
     * this array
     *
     * @return complete array of all values involved
     */
    public E[] getCompleteArray()
    {
        if (_readOnlyArray == null)
        {
            return _array;
        }

        // The read-only array may have its own read-only part, so its complete array is taken
        // recursively. Only the first read-only-size slots are copied, and the rest stay empty for
        // this array's own elements.
        E[] readOnlyCompleteArray = _readOnlyArray.getCompleteArray();
        E[] completeArray = create(_readOnlyArraySize + _array.length);

        System.arraycopy(readOnlyCompleteArray, 0, completeArray, 0, _readOnlyArraySize);

        return completeArray;
    }

    /**
     * Create underlying array with the specified capacity. This method is overriden by the implementing class
     *
     * @param initialCapacity the intial capacity for the underlying array
     * @return array with the specified capacity
     */
    protected E[] create(int initialCapacity)
    {
        return null;
    }

    protected void resize()
    {
        // Once the maximum is reached, no further growth is possible.
        if (_size == _maximumCapacity)
        {
            throw new ArrayBoundException(Messages.getString("message.arrayMaxCapacity"));
        }

        // Grows by about half plus one, capped at the maximum. A full array of 10 becomes 16, then
        // 25.
        int newSize = _size * 3 / 2 + 1;

        if (newSize > _maximumCapacity)
        {
            newSize = _maximumCapacity;
        }

        E[] newArray = create(newSize);

        System.arraycopy(_array, 0, newArray, 0, _size);

        _array = newArray;
    }
    @Override
    public void setReadOnlyArray(ArrayBase array, boolean clear)
    {
        // The cast throws ClassCastException when the argument is an ArrayBase that is not an
        // ObjectArray.
        setReadOnlyArray((ObjectArray<E>) array, clear);
    }

    public E[] _array = null;

    protected ObjectArray<E> _readOnlyArray = null;
}
