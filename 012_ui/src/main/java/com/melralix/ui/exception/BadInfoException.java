/*
 * Checked exception with the four standard Exception constructors, so it can carry a message, a
 * cause or both.
 */
package com.melralix.ui.exception;

public class BadInfoException extends Exception
{
	
	public BadInfoException(){ super(); }
	public BadInfoException( String message ){ super( message ); }
	public BadInfoException( Throwable cause ){ super( cause ); }
	public BadInfoException( String message, Throwable cause ){ super( message, cause ); }	
	
}
