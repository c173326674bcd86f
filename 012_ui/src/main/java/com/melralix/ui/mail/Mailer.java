/*
 * Contract for a simple mail form: sender name and address, recipient, subject, body, the last
 * error text, and a send call that reports success as a boolean.
 */
package com.melralix.ui.mail;

public interface Mailer {
	
	String getFromName();

	void setFromName(String name);

	String getFrom();

	void setFrom(String from);

	String getTo();

	void setTo(String to);

	String getSubject();

	void setSubject(String subject);

	String getMessage();

	void setMessage(String message);

	String getLastError();

	void setLastError(String error);

	boolean sendMail();
	
}
