/*
 * Checked exception with message-only, cause-only and message-plus-cause constructors passed
 * straight to Exception.
 */
package com.melralix.connector.agent;

public class JobMediatorException extends Exception
{
	public JobMediatorException(String msg)
	{
		super(msg);
	}

	public JobMediatorException(Throwable cause)
	{
		super(cause);
	}

	public JobMediatorException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
