/*
 * Unchecked exception with an optional message, so callers need not declare or catch it.
 */
package com.melralix.ui.exception;

public class ArrayBoundException extends RuntimeException
{
	public ArrayBoundException()
	{
		super();
	}
	
	public ArrayBoundException(String msg)
	{
		super(msg);
	}
}
