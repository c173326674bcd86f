package com.melralix.ui.service;

import com.melralix.ui.dat.IUserCoordinator;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.service.http.HttpSecurityService;

import java.io.Serializable;

/**
 * Service for changing user password.
 * 
 */
public class ChangePasswordService implements Serializable
{
  /** old password */
  private String _oldPass;
  
  /** new password */
  private String _newPass;

  /** repeated password */
  private String _repeatPass;
  
  /**
   * Reset cache information.
   */
  public void reset()
  {
    // Empty strings rather than null, so bound fields show blank and can be compared without null
    // checks.
    _oldPass = "";
    _newPass = "";
    _repeatPass = "";
  }
  
  /**
   * Get old password if any.
   * 
   * @return old password
   */
  public String getOldPassword()
  {
    return _oldPass;
  }
  
  /**
   * Sets old password.
   * 
   * @param oldPass old password to set
   */
  public void setOldPassword(final String oldPass)
  {
    _oldPass = oldPass;
  }

  /**
   * Get new password if any.
   * 
   * @return new password
   */
  public String getNewPassword()
  {
    return _newPass;
  }
  
  /**
   * Sets new password.
   * 
   * @param newPass the new password to set
   */
  public void setNewPassword(final String newPass)
  {
    _newPass = newPass;
  }

  /**
   * Get repeated password if any.
   * 
   * @return repeated password
   */
  public String getRepeatPassword()
  {
    return _repeatPass;
  }
  
  /**
   * Sets repeated password.
   * 
   * @param repeatPass the repeated password to set
   */
  public void setRepeatPassword(final String repeatPass)
  {
    _repeatPass = repeatPass;
  }
 
  /**
   * Is same password?
   * 
   * @param service holds all the services objects
   * @param loginName the login name
   * @param oldPass old password
   * @return <code>true</code> is same password
   * @throws DataStoreException if error occurs
   */
  public boolean isSamePassword(final HttpSecurityService service, final String loginName, final String oldPass)
    throws DataStoreException
  {
    // The assert runs only with assertions enabled; otherwise a null coordinator fails on the next
    // line with NullPointerException.
    IUserCoordinator coord = service.getUserCoordinator();
    
    assert coord != null;
    
    return coord.isSamePassword(loginName, oldPass);
  }
  
  /**
   * Update password.
   * 
   * @param service holds all the services objects
   * @param loginName the login name
   * @param newPass the new password
   * @throws ObjectNotFoundException if user is not found
   * @throws DataStoreException if error occurs in data store level
   */
  public void updatePassword(final HttpSecurityService service, final String loginName, final String newPass)
    throws ObjectNotFoundException, DataStoreException
  {
    // Passes the new password through unchecked. Comparing old, new and repeated values is left to
    // the caller. ObjectNotFoundException signals an unknown login.
    IUserCoordinator coord = service.getUserCoordinator();
    
    assert coord != null;
    
    coord.updatePassword(loginName, newPass);
  }
}
