/*
 * Checked exception with the usual message and cause constructors, so callers must catch or
 * declare it.
 */
package com.melralix.ui.exception;

public class ObjectExistedException extends Exception {
	
	public ObjectExistedException(){ super(); }
	public ObjectExistedException( String message ){ super( message ); }
	public ObjectExistedException( Throwable cause ){ super( cause ); }
	public ObjectExistedException( String message, Throwable cause ){ super( message, cause ); }
	
}
