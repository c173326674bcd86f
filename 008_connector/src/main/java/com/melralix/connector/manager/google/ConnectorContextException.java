/*
 * Checked exception for connector context failures, offering the three usual Exception
 * constructors.
 */
package com.melralix.connector.manager.google;

public class ConnectorContextException extends Exception {

	public ConnectorContextException(String msg) {
		super(msg);
	}
	
	public ConnectorContextException(Throwable cause) {
		super(cause);
	}
	
	public ConnectorContextException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
