/*
 * Checked exception with no state of its own; each constructor passes its message and cause
 * unchanged to Exception.
 */
package com.melralix.ui.exception;

public class ContextException extends Exception {
	
	public ContextException(){ super(); }
	public ContextException( String message ){ super( message ); }
	public ContextException( Throwable cause ){ super( cause ); }
	public ContextException( String message, Throwable cause ){ super( message, cause ); }
	
}
