/*
 * A stand-in for the Innovator sign-in client (com.melralix.innovator.authentication), which no registry serves.
 */
package com.melralix.innovator.authentication.exception;

/** The Innovator source could not be reached or read. */
public class InnovatorAuthException extends Exception {
  private static final long serialVersionUID = 1L;

  public InnovatorAuthException(String message) {
    super(message);
  }

  public InnovatorAuthException(String message, Throwable cause) {
    super(message, cause);
  }
}
