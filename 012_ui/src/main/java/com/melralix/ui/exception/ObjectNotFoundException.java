/*
 * Checked exception whose constructors simply delegate to Exception.
 */
package com.melralix.ui.exception;

public class ObjectNotFoundException extends Exception {
	
	public ObjectNotFoundException(){ super(); }
	public ObjectNotFoundException( String message ){ super( message ); }
	/**
	 * The message defaults to the cause's toString, or null if the cause is null.
	 */
	public ObjectNotFoundException( Throwable cause ){ super( cause ); }
	public ObjectNotFoundException( String message, Throwable cause ){ super( message, cause ); }
	
}
