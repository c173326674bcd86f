/*
 * A stand-in for the Windows logon library (com.melralix.common.security), which no registry serves.
 */
package com.melralix.common.security;

import com.melralix.security.SecurityException;

/**
 * A source that signs a user in and returns the user's security tokens.
 */
public interface SecuritySource {

  /**
   * Signs the user in and returns the tokens (account and group names) of the user.
   *
   * @throws SecurityException "InvalidCredential" for an unknown user or a wrong password,
   *           "CouldNotAuthenticate: login" when the source cannot be asked
   */
  String[] authenticate(String login, String password) throws SecurityException;
}
