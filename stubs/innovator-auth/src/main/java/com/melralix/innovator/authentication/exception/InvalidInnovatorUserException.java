/*
 * A stand-in for the Innovator sign-in client (com.melralix.innovator.authentication), which no registry serves.
 */
package com.melralix.innovator.authentication.exception;

/** The Innovator source refused the user name or password. */
public class InvalidInnovatorUserException extends InnovatorAuthException {
  private static final long serialVersionUID = 1L;

  public InvalidInnovatorUserException(String message) {
    super(message);
  }
}
