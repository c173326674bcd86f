/*
 * Checked exception an attempt throws to signal a failure that TimeoutExecutor should retry.
 */
package com.rendafen.util;

public class ExecutorAttemptException extends Exception {
	
	public ExecutorAttemptException(Throwable cause) {
		super(cause);
	}

}
