/*
 * Checked exception with no state of its own; all four constructors forward message and cause to
 * Exception.
 */
package com.melralix.ui.exception;

public class DataStoreException extends Exception {
	
	public DataStoreException(){ super(); }
	public DataStoreException( String message ){ super( message ); }
	public DataStoreException( Throwable cause ){ super( cause ); }
	public DataStoreException( String message, Throwable cause ){ super( message, cause ); }
	
}
