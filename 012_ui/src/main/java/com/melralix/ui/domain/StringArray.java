/*
 * Holds a growable array of strings on top of ObjectArray and adds string-specific creation,
 * growth, lookup and removal. Items are kept packed from index 0, and the scans in toString,
 * exists and remove stop at the first null slot. An optional read-only StringArray can sit in
 * front of the items, and getCompleteArray joins the two.
 */
package com.melralix.ui.domain;

import com.melralix.ui.exception.ArrayBoundException;
import com.melralix.ui.msg.Messages;

import org.apache.commons.lang.StringUtils;

public class StringArray extends ObjectArray<String>
{
	/**
	 * Creates a new instance of StringArray
	 */
	public StringArray()
	{
	}

	public StringArray(String item)
	{
		add(item);
	}

	/**
	 * The input is trimmed and then split on the separator, and StringUtils.split drops empty
	 * tokens, so "a;;b" with ';' adds "a" and "b".
	 */
	public StringArray(String displayedFields, char separator)
	{
		String[] lst = StringUtils.split(displayedFields.trim(), separator);

		for (String fld : lst)
		{
			add(fld);
		}
	}

	public StringArray(int initialCapacity)
	{
		super(initialCapacity, initialCapacity);
	}

	@Override
	protected String[] create(int initialCapacity)
	{
		return new String[initialCapacity];
	}
	
	/**
	 * Accepts only another StringArray and hands it to the typed overload; any other kind throws
	 * IllegalArgumentException with a localized message.
	 */
	@Override
	public void setReadOnlyArray(ArrayBase array, boolean clear) 
	{
		if (!(array instanceof StringArray)) {
			throw new IllegalArgumentException(Messages.getString("message.illegalClass", new Object[]{array})); //$NON-NLS-1$
		}
	
		
		setReadOnlyArray((StringArray)array, clear);
		
	}

    @Override
    public final String[] getCompleteArray() 
    {
        if (_readOnlyArray == null)
        {
            return _array;
        }

        String[] readOnlyItems = _readOnlyArray.getCompleteArray();
        // The result holds the first _readOnlyArraySize read-only items, then the whole backing
        // array, unused null slots included.
        String[] result = new String[_readOnlyArraySize + _array.length];

        System.arraycopy(readOnlyItems, 0, result, 0, _readOnlyArraySize);
        System.arraycopy(_array, 0, result, _readOnlyArraySize, _array.length);

        return result;
    }


    @Override
    protected final void resize() {
        if (_size == _maximumCapacity) {
            throw new ArrayBoundException(Messages.getString("message.arrayMaxCapacity")); //$NON-NLS-1$
        }
        
        // Grows by half plus one and is capped at the maximum, e.g. size 10 becomes 16. Once the
        // size has reached the maximum, an ArrayBoundException is thrown instead.
        int newSize = (_size * 3)/2 + 1;
        if (newSize > _maximumCapacity) {
            newSize = _maximumCapacity;
        }
        
        String[] newArray = new String[newSize];
        System.arraycopy(_array, 0, newArray, 0, _size);
        _array = newArray;
    }


	@Override
	public String toString()
	{
		String[] items = _array;
		StringBuilder sb = new StringBuilder();

		for (int idx = 0; idx < items.length; idx++)
		{
			if (items[idx] == null)
			{
				break;
			}

			if (sb.length() != 0)
			{
				sb.append(',');
			}

			sb.append(items[idx]);
		}

		return sb.toString();
	}

	public boolean exists(String temp)
	{
		String[] items = _array;

		for (int idx = 0; idx < items.length; idx++)
		{
			if (items[idx] == null)
			{
				break;
			}

			if (temp.equals(items[idx]) )
			{
				return true;
			}
		}

		return false;
	}

	public void remove(String temp)
	{
		String[] items = _array;

		for (int idx = 0; idx < items.length; idx++)
		{
			if (items[idx] == null)
			{
				break;
			}

			// Only the first match is removed; every later slot shifts down by one to keep the
			// items packed.
			if (temp.equals(items[idx]) )
			{
				_size--;
				items[idx] = null;

				for (; idx < items.length - 1; idx++)
				{
					items[idx] = items[idx+1];
				}

				// the last slot was shifted down, so it no longer holds an item
				items[items.length - 1] = null;

				break;
			}
		}
	}
}
