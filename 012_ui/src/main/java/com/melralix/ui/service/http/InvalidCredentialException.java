package com.melralix.ui.service.http;

/**
 * Checked exception for credentials a security source refused.
 */
public class InvalidCredentialException extends Exception {

	public InvalidCredentialException( String message, Throwable cause ){ super( message, cause ); }

}
