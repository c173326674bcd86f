/*
 * Checked exception with the usual message and cause constructors; any method that throws it must
 * declare it or catch it.
 */
package com.melralix.ui.exception;

public class ObjectConstrainedException extends Exception {
	
	public ObjectConstrainedException(){ super(); }
	public ObjectConstrainedException( String message ){ super( message ); }
	public ObjectConstrainedException( Throwable cause ){ super( cause ); }
	public ObjectConstrainedException( String message, Throwable cause ){ super( message, cause ); }	
	
}
