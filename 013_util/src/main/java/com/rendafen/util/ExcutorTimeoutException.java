/*
 * Checked exception that TimeoutExecutor throws once retries run past the timeout; it carries the
 * last attempt's cause.
 */
package com.rendafen.util;

public class ExcutorTimeoutException extends Exception {
	
	public ExcutorTimeoutException(Throwable cause) {
		super(cause);
	}
}
