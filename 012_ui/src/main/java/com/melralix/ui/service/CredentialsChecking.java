package com.melralix.ui.service;

/**
 * The interface for checking credentials.
 * 
 */
public interface CredentialsChecking
{
  /**
   * Checks see content credentials.
   * 
   * @param securityService the SecurityService
   * @param value the content value contains categories
   * @return <code>true</code> if it has permission; otherwise <code>false</code>
   */
  public boolean checkSeeContentCredentials(final SecurityService securityService, Object value);
}
