package com.melralix.ui.service;

import com.melralix.ui.dat.IUserCoordinator;
import com.melralix.ui.dat.IUserSecurityCoordinator;
import com.melralix.ui.domain.SecurityGroup;
import com.melralix.ui.domain.User;
import com.melralix.ui.exception.BadInfoException;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectConstrainedException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.service.http.HttpSecurityService;
import com.melralix.ui.util.ComponentHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.view.ComparableSelectItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Service for admin security group.
 * 
 */
public class AdminSecurityService implements Serializable
{
  /** version used during serialization */
  private static final long serialVersionUID = -7161147434855902981L;
  
  /** name of mapping application */
  private static final String _mappingApp = "MatrixOne";
  
  /** title for Add Security Group */
  private static final String _addSecurGroup = "AddSecurGroup";
  
  /** title for Update Security Group */
  private static final String _updateSecurGroup = "UpdateSecurGroup";

  /** title for Add User */
  private static final String _addUser = "AddUser";
  
  /** title for Update User */
  private static final String _updateUser = "UpdateUser";

  /** permission for Operation */
  private static final String _operation = "Operation";

  /** permission for Configuration */
  private static final String _configuration = "Configuration";

  /** permission for Administration */
  private static final String _administration = "Administration";
  
  /** Security Group */
  public static final String SECURITY_GROUP = "SecurityGroup";

  /** popup notification type */
  public static final String NOTIFY_SECURITY_GROUP = "SecurityGroups";

  /** popup notification type */
  public static final String NOTIFY_USER = "Users";
  
  /** popup notification type */
  public static final String NOTIFY_ITEMS_UPDATED = "ItemsUpdated";
    
  /** popup title */
  private transient String _title;
  
  /** security group Id */
  private transient int _groupId;
  
  /** security group name */
  private transient String _groupName;
  
  /** selected permissions */
  private transient String[] _selectedPermissions = null;
  
  /** selected groups associated to the user */
  private transient List<String> _selectedGroups = new ArrayList<String>();
  
  /** selected users associated to the group */
  private transient List<String> _selectedUsers = new ArrayList<String>();

  /** user Id */
  private transient int _userId;
  
  /** map to user Id */
  private transient String _mapTo;

  /** authentication */
  private transient String _auth;
  
  /** user login name */
  private transient String _login;
  
  /** user password */
  private transient String _password;
  
  /** repeated user password */
  private transient String _repeatPassword;
  
  /** user is mapping? */
  private transient boolean _isMappingUser;

  /** list of all the security groups */
  private transient List<SecurityGroup> _secGroups = null;
  
  /** list of all the security items */
  private transient List<ComparableSelectItem> _secItems = new ArrayList<ComparableSelectItem>();

  /** list of all the users */
  private transient List<User> _users = null;

  /** list of all the mapping users */
  private transient List<User> _mappingUsers = null;

  /** list of all the user items */
  private transient List<ComparableSelectItem> _userItems = new ArrayList<ComparableSelectItem>();

  /** list of all the mapping user items */
  private transient List<ComparableSelectItem> _mapUserItems = new ArrayList<ComparableSelectItem>();

  /** list of all the mapping app items */
  private transient List<ComparableSelectItem> _mappingApps = Arrays.asList(new ComparableSelectItem(_mappingApp));

  /** error message if any */
  private transient String _error = "";

  /**
   * Restores the transient fields to their initial values after deserialization.
   * 
   * @param in the stream to read from
   * @throws IOException if reading fails
   * @throws ClassNotFoundException if a class cannot be found
   */
  private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    _selectedGroups = new ArrayList<String>();
    _selectedUsers = new ArrayList<String>();
    _secItems = new ArrayList<ComparableSelectItem>();
    _userItems = new ArrayList<ComparableSelectItem>();
    _mapUserItems = new ArrayList<ComparableSelectItem>();
    _mappingApps = Arrays.asList(new ComparableSelectItem(_mappingApp));
    _error = "";
  }

  /**
   * Clears all cached data.
   */
  public void clear()
  {
    // The next getter call after this reloads from the coordinators.
    clearSecurityGroups();
    clearUsers();
    clearMappingUsers();
  }

  /**
   * Resets the edited group and user information.
   */
  public void reset()
  {
    _error = "";
    
    // -1 marks a new group; onGroupChange then adds instead of updating.
    _groupId = -1;
    _groupName = "";
    _selectedPermissions = null;
    _selectedGroups.clear();
    _selectedUsers.clear();
    
    // -1 marks a new user; onUserChange then adds instead of updating.
    _userId = -1;
    _mapTo = "";
    _auth = "";
    _login = "";
    _password = "";
    _repeatPassword = "";
    _isMappingUser = false;
  }
  
  /**
   * Get user error if any.
   * 
   * @return error
   */
  public String getError()
  {
    return _error;
  }
  
  /**
   * Sets the error.
   * 
   * @param error contains errors or empty
   */
  public void setError(final String error)
  {
    _error = error;
  }
  
  /**
   * Get all the security groups.
   * 
   * @param service holds all the services objects
   * @return all the security groups
   * @throws DataStoreException if error occurs
   */
  public List<SecurityGroup> getSecurityGroups(final HttpSecurityService service) throws DataStoreException
  {
    // Lazy cache: loaded once and kept until clearSecurityGroups sets it back to null.
    if (_secGroups == null)
    {
      // The result is sorted in place, so SecurityGroup must be Comparable.
      _secGroups = service.getUserSecurityCoordinator().getSecurities(true);
      Collections.sort(_secGroups);

      // Items are appended, not replaced. They stay in step only because clearSecurityGroups
      // empties them whenever the group cache is dropped.
      updateSecurityItems();
    }
    
    return _secGroups;
  }

  /**
   * Get all the users.
   * 
   * @param service holds all the services objects
   * @return all the users
   * @throws DataStoreException if error occurs
   */
  public List<User> getUsers(final HttpSecurityService service) throws DataStoreException
  {
    if (_users == null)
    {
      /* type 0: regular users */
      _users = service.getUserCoordinator().getUsers(User.USER_TYPE_DEFAULT, true);
      Collections.sort(_users);
      
      updateUserItems();
    }
    
    return _users;
  }

  /**
   * Get all the mapping users.
   * 
   * @param service holds all the services objects
   * @return all the mapping users
   * @throws DataStoreException if error occurs
   */
  public List<User> getMappingUsers(final HttpSecurityService service) throws DataStoreException
  {
    if (_mappingUsers == null)
    {
      /* type 1: mapping users */
      _mappingUsers = service.getUserCoordinator().getUsers(User.USER_TYPE_MAPPING, true);
      // A null result leaves the cache null, so the next call queries again and no items are
      // built.
      if (_mappingUsers != null)
      {
        Collections.sort(_mappingUsers);

        updateMappingUserItems();
      }
    }
    
    return _mappingUsers;
  }

  /**
   * update security select items
   */
  private void updateSecurityItems()
  {
    if (_secGroups == null) return;
    
    for (SecurityGroup grp : _secGroups)
    {
      _secItems.add(new ComparableSelectItem(String.valueOf(grp.getId()), grp.getName()));
    }
    
    if (_secItems != null) Collections.sort(_secItems);
  }

  /**
   * update user select items
   */
  private void updateUserItems()
  {
    if (_users == null) return;
    
    for (User user : _users)
    {
      // Checked only when assertions are enabled.
      assert !user.isMapping();

      _userItems.add(new ComparableSelectItem(String.valueOf(user.getId()), user.getUsername()));
    }
    
    if (_userItems != null) Collections.sort(_userItems);
  }

  /**
   * update user mapping select items
   */
  private void updateMappingUserItems()
  {
    if (_mappingUsers == null) return;
    
    for (User user : _mappingUsers)
    {
      assert user.isMapping();

      // The blank placeholder with id -1 is added once, just before the first real mapping user.
      // With no mapping users the list stays empty, so isMappableUser() is false. Choosing it sets
      // map-to to "-1", which addUser/updateUser parse to -1, the same value sent when map-to is
      // empty.
      if (_mapUserItems.isEmpty()) _mapUserItems.add(new ComparableSelectItem(String.valueOf(-1), " "));
      _mapUserItems.add(new ComparableSelectItem(String.valueOf(user.getId()), user.getUsername()));
    }
    
    if (_mapUserItems != null) Collections.sort(_mapUserItems);
  }

  /**
   * Get security items
   * 
   * @return the security items
   */
  public List<ComparableSelectItem> getSecurityItems()
  {
    return _secItems;
  }
  
  /**
   * Get user items
   * 
   * @return the user items
   */
  public List<ComparableSelectItem> getUserItems()
  {
    return _userItems;
  }
  
  /**
   * Get mapping user items
   * 
   * @return the mapping user items
   */
  public List<ComparableSelectItem> getMappingUserItems()
  {
    return _mapUserItems;
  }
  
  /**
   * Get mapping app items
   * 
   * @return the mapping app items
   */
  public List<ComparableSelectItem> getMappingApps()
  {
    return _mappingApps;
  }
  
  /**
   * Gets popup title. 
   * 
   * @return the popup title
   */
  public String getTitle()
  {
    return _title;
  }
  
  /**
   * Sets the popup title.
   * 
   * @param title the popup title to be set
   */
  public void setTitle(final String title)
  {
    _title = title;
  }

  /**
   * Gets security group name. 
   * 
   * @return the security group name
   */
  public String getGroupName()
  {
    return _groupName;
  }
  
  /**
   * Sets the security group name.
   * 
   * @param name the security group name to be set
   */
  public void setGroupName(final String name)
  {
    _groupName = name;
  }

  /**
   * Gets selected permissions. 
   * 
   * @return the selected permissions
   */
  public String[] getSelectedPermissions()
  {
    return _selectedPermissions;
  }
  
  /**
   * Sets the selected permissions.
   * 
   * @param selectedPermissions the permissions to be set
   */
  public void setSelectedPermissions(final String[] selectedPermissions)
  {
    _selectedPermissions = selectedPermissions;
  }

  /**
   * Gets user selected groups. 
   * 
   * @return the user selected groups
   */
  public List<String> getSelectedGroups()
  {
    return _selectedGroups;
  }
  
  /**
   * Sets user selected groups.
   * 
   * @param groups the user selected groups to be set
   */
  public void setSelectedGroups(final List<String> groups)
  {
    _selectedGroups = groups;
  }

  /**
   * Gets group selected users. 
   * 
   * @return the group selected users
   */
  public List<String> getSelectedUsers()
  {
    return _selectedUsers;
  }
  
  /**
   * Sets group selected users.
   * 
   * @param users the group selected users to be set
   */
  public void setSelectedUsers(final List<String> users)
  {
    _selectedUsers = users;
  }

  /**
   * Gets security permissions as bit flags
   * (1: Operation, 2: Configuration, 4: Administration). 
   * 
   * @return the security permissions
   */
  public long getPermissions()
  {
    // Unknown strings are ignored and repeats are harmless because of the OR. For example
    // {"Operation", "Administration"} gives 1|4 = 5. A result of 0 is what onGroupChange rejects
    // as missing input.
    if (_selectedPermissions == null || _selectedPermissions.length == 0) return 0;

    long permissions = 0;
    for (String temp : _selectedPermissions)
    {
      if (temp.equals(_operation)) permissions |= SecurityGroup.PERMISSIONS_OPERATION;
      if (temp.equals(_configuration)) permissions |= SecurityGroup.PERMISSIONS_CONFIGURATION;
      if (temp.equals(_administration)) permissions |= SecurityGroup.PERMISSIONS_ADMIN;
    }
    
    return permissions;
  }
  
  /**
   * Sets the security permissions.
   * 
   * @param permissions the permissions to be set
   */
  public void setPermissions(final long permissions)
  {
    // Only the three lowest bits count; higher bits are ignored. For example 6 (2|4) gives num = 2
    // and {"Configuration", "Administration"}. With num 0 the previous selection is left
    // untouched, which is why callers run reset() first so it stays null.
    int num = (((permissions & SecurityGroup.PERMISSIONS_OPERATION) == SecurityGroup.PERMISSIONS_OPERATION) ? 1 : 0) + 
              (((permissions & SecurityGroup.PERMISSIONS_CONFIGURATION) == SecurityGroup.PERMISSIONS_CONFIGURATION) ? 1 : 0) + 
              (((permissions & SecurityGroup.PERMISSIONS_ADMIN) == SecurityGroup.PERMISSIONS_ADMIN) ? 1 : 0);
    
    if (num == 0) return;
    
    _selectedPermissions = new String[num];
    
    int idx = 0;
    if ((permissions & SecurityGroup.PERMISSIONS_OPERATION) == SecurityGroup.PERMISSIONS_OPERATION) _selectedPermissions[idx ++] = _operation;
    if ((permissions & SecurityGroup.PERMISSIONS_CONFIGURATION) == SecurityGroup.PERMISSIONS_CONFIGURATION) _selectedPermissions[idx ++] = _configuration;
    // No increment here because this is always the last slot filled.
    if ((permissions & SecurityGroup.PERMISSIONS_ADMIN) == SecurityGroup.PERMISSIONS_ADMIN) _selectedPermissions[idx] = _administration;
  }

  /**
   * Get the user Id to mapping to. 
   * 
   * @return the user Id to mapping to
   */
  public String getMapTo()
  {
    return _mapTo;
  }
  
  /**
   * Sets the user Id to mapping to.
   * 
   * @param mapTo the user Id to be set to mapping to
   */
  public void setMapTo(final String mapTo)
  {
    _mapTo = mapTo;
  }

  /**
   * Is valid to add or update mapping user.
   * 
   * @return <code>true</code> if valid; otherwise <code>false</code>
   */
  public boolean isMappableUser()
  {
    // True only once mapping users are loaded and at least one exists, since the placeholder never
    // appears alone.
    return _mapUserItems != null && _mapUserItems.size() > 0;
  }
  
  /**
   * Is mapping user?
   * 
   * @return <code>true</code> is mapping; otherwise <code>false</code>
   */
  public boolean isMappingUser()
  {
    return _isMappingUser;
  }

  /**
   * Sets whether user is mapping one.
   * 
   * @param isMapping <code>true</code> if user is mapping; otherwise <code>false</code>
   */
  public void setMappingUser(final boolean isMapping)
  {
    _isMappingUser = isMapping;
    
    // Mapping users default to the mapping application name and regular users to "". Anything set
    // earlier is lost, so call this before setAuthentication.
    setAuthentication(_isMappingUser ? _mappingApp : "");
  }
  
  /**
   * Gets user Id.
   * 
   * @return user Id
   */
  public int getUserId()
  {
    return _userId;
  }
  
  /**
   * Gets user name.
   * 
   * @return user name
   */
  public String getUsername()
  {
    return _login;
  }
  
  /**
   * Sets user name.
   * 
   * @param login the user name to set
   */
  public void setUsername(final String login)
  {
    _login = login;
  }
  
  /**
   * Gets password.
   * 
   * @return password
   */
  public String getPassword()
  {
    return _password;
  }
  
  /**
   * Sets password.
   * 
   * @param password the password to set
   */
  public void setPassword(final String password)
  {
    _password = password;
  }
  
  /**
   * Gets repeat password.
   * 
   * @return repeat password
   */
  public String getRepeatPassword()
  {
    return _repeatPassword;
  }
  
  /**
   * Sets repeat password.
   * 
   * @param password the password to be repeated
   */
  public void setRepeatPassword(final String password)
  {
    _repeatPassword = password;
  }
  
  /**
   * Gets authentication.
   * 
   * @return authentication
   */
  public String getAuthentication()
  {
    return _auth;
  }
  
  /**
   * Sets authentication.
   * 
   * @param auth the authentication to set
   */
  public void setAuthentication(final String auth)
  {
    _auth = auth;
  }
  
  /**
   * Gets the security groups of the current user.
   * 
   * @return security groups of the current user; otherwise <code>null</code>
   */
  public List<SecurityGroup> getCurSecurityGroup()
  {
    // Searches only cached regular users by exact name. Returns null if they are not loaded or
    // none match.
    if (_users == null || _login == null) return null;
    
    for (User user : _users)
    {
      if (user.getUsername().equals(_login)) return user.getSecurities();
    }
    return null;
  }

  /**
   * Action event on Add Security Group.
   * 
   * @param event the ActionEvent
   */
  public void onAddSecurityGroup(final ActionEvent event)
  {
    setTitle(Info.getDisplayString(_addSecurGroup));
    
    reset();
  }

  /**
   * Action event on update Security Group.
   * 
   * @param event the ActionEvent
   */
  public void onUpdateSecurityGroup(final ActionEvent event)
  {
    setTitle(Info.getDisplayString(_updateSecurGroup));
    
    reset();
    // reset() runs before this so the parsed id is not wiped back to -1. A non-numeric parameter
    // throws NumberFormatException.
    _groupId = Integer.parseInt(ComponentHelper.getEventParameter(event, "sec-grp-id"));
    // Looks only in the cached group list. If the list is not loaded, nothing is copied into the
    // form.
    final SecurityGroup grp = getSecurityGroup(_groupId);
    if (grp != null)
    {
      setGroupName(grp.getName());
      setPermissions(grp.getPermissions());
      // Membership comes from the cached regular users, not from the group itself.
      setSelectedUsers(getUserIds(_groupId));
    }
  }

  /**
   * Action event on delete Security Group.
   * 
   * @param service holds all the services objects
   * @param param contains parameters for event
   * @throws ObjectConstrainedException if constrained object is found
   * @throws DataStoreException if error occurs
   */
  public void onDeleteSecurityGroup(final HttpSecurityService service, final Object param) throws ObjectConstrainedException, DataStoreException
  {
    // param must be an ActionEvent, otherwise ClassCastException.
    final ActionEvent event = (ActionEvent)param; 
    
    _groupId = Integer.parseInt(ComponentHelper.getEventParameter(event, "sec-grp-id"));
    // A group is refused while any cached regular user still belongs to it. isNotEmpty treats both
    // null and "" as free to delete.
    final String users = getUsers(_groupId);
    if (StringUtils.isNotEmpty(users))
    {
      throw new ObjectConstrainedException(users);
    }

    deleteSecurityGroup(service, _groupId);
    
    clearSecurityGroups();
  }

  /**
   * Action event on Add User.
   * 
   * @param event the ActionEvent
   */
  public void onAddUser(final ActionEvent event)
  {
    setTitle(Info.getDisplayString(_addUser));
    
    reset();
    // Called after reset() because reset() clears the mapping flag and authentication that this
    // sets.
    setMappingUser(false);
  }

  /**
   * Action event on Add Mapping User.
   * 
   * @param event the ActionEvent
   */
  public void onAddMappingUser(final ActionEvent event)
  {
    setTitle(Info.getDisplayString(_addUser));
    
    reset();
    setMappingUser(true);
  }

  /**
   * Action event on update User.
   * 
   * @param event the ActionEvent
   */
  public void onUpdateUser(final ActionEvent event)
  {
    setTitle(Info.getDisplayString(_updateUser));
    
    reset();
    // Looks up the regular-user cache only; onUpdateMappingUser uses the mapping-user cache.
    _userId = Integer.parseInt(ComponentHelper.getEventParameter(event, "usr-id"));
    updateUserInfo(getUser(_userId));
  }

  /**
   * Action event on update Mapping User.
   * 
   * @param event the ActionEvent
   */
  public void onUpdateMappingUser(final ActionEvent event)
  {
    setTitle(Info.getDisplayString(_updateUser));
    
    reset();
    _userId = Integer.parseInt(ComponentHelper.getEventParameter(event, "usr-id"));
    updateUserInfo(getMappingUser(_userId));
  }
  
  /**
   * update user info
   *
   * @param user the user to copy information from
   */
  private void updateUserInfo(final User user)
  {
    if (user != null)
    {
      setUsername(user.getUsername());

      // setMappingUser must run first because it overwrites the authentication with a default. For
      // mapping users the stored value then replaces it. Map-to is only copied for regular users,
      // with an int such as -1 becoming "-1".
      setMappingUser(user.isMapping());
      if (!isMappingUser()) setMapTo(String.valueOf(user.getMapTo()));
      else setAuthentication(user.getAuthentication());
      
      setSelectedGroups(user.getSecurityIds());
    }
  }

  /**
   * Action event on delete User.
   * 
   * @param service holds all the services objects
   * @param param contains parameters for event
   * @throws BadInfoException if unknown information found
   * @throws DataStoreException if error occurs in data store level
   */
  public void onDeleteUser(final HttpSecurityService service, final Object param) throws BadInfoException, DataStoreException
  {
    ActionEvent event = (ActionEvent)param; 
    
    _userId = Integer.parseInt(ComponentHelper.getEventParameter(event, "usr-id"));
    
    // The user must be in the regular-user cache, otherwise nothing is deleted and
    // BadInfoException is thrown.
    final User user = getUser(_userId);
    if (user == null) throw new BadInfoException(Info.getDisplayString("ErrorUnknown"));
    
    deleteUser(service, _userId);

    clearUsers();
  }

  /**
   * Action event on delete Mapping User.
   * 
   * @param service holds all the services objects
   * @param param contains parameters for event
   * @throws ObjectConstrainedException if constrained object is found
   * @throws BadInfoException if unknown information found
   * @throws DataStoreException if error occurs in data store level
   */
  public void onDeleteMappingUser(final HttpSecurityService service, final Object param) throws ObjectConstrainedException, BadInfoException, DataStoreException
  {
    ActionEvent event = (ActionEvent)param; 
    
    _userId = Integer.parseInt(ComponentHelper.getEventParameter(event, "usr-id"));

    // A mapping user that regular users still map to is refused before the existence check. The
    // message lists those users.
    final String users = getMappedUsers(_userId);
    if (StringUtils.isNotEmpty(users))
    {
      throw new ObjectConstrainedException(users); 
    }

    final User user = getMappingUser(_userId);
    if (user == null) throw new BadInfoException(Info.getDisplayString("ErrorUnknown"));
    
    deleteUser(service, _userId);
    
    clearMappingUsers();
  }

  /**
   * Action event on AddSecurityGroup or UpdateSecurityGroup.
   * 
   * @param service holds all the services objects
   */
  public void onGroupChange(final HttpSecurityService service)
  {
    // Cleared first so a successful save leaves no stale error.
    setError("");

    long permissions = getPermissions();
    
    // Trimmed before the check so a whitespace-only name counts as empty, and the trimmed name is
    // what gets stored.
    if (_groupName != null) _groupName = _groupName.trim();
    if (StringUtils.isEmpty(_groupName) || permissions == 0)
    {
      setError(Info.getDisplayString("MsgAllFieldsAreRequired"));
      return;
    }
    
    try
    {
      String[] users = _selectedUsers.toArray(new String[_selectedUsers.size()]);

      // -1 is the value reset() sets when adding, so any other id means update.
      if (_groupId == -1)
      {
        addSecurityGroup(service, _groupName, permissions, users);
      }
      else
      {
        updateSecurityGroup(service, _groupId, _groupName, permissions, users);
      }
      
      // Users are cleared too because each cached user carries its group memberships, which this
      // save may have changed.
      clearSecurityGroups();
      clearUsers();
    }
    catch(final ObjectExistedException ex)
    {
      setError(MessageFormat.format(Info.getDisplayString("MsgItemNeedDiffName"), 
                                    Info.getDisplayString(SECURITY_GROUP).toLowerCase(), 
                                    _groupName));
    }
    catch(final DataStoreException ex)
    {
      // The store's message is used as a display-string key, not shown as is.
      setError(Info.getDisplayString(ex.getMessage()));
    }
  }

  /**
   * Action event on AddUser or UpdateUser.
   * 
   * @param service holds all the services objects
   */
  public void onUserChange(final HttpSecurityService service)
  {
    setError("");

    // Passwords are compared after trimming, so "abc " and "abc" match. reset() sets both to "".
    if (_login != null) _login = _login.trim();
    if (_password != null) _password = _password.trim();
    if (_repeatPassword != null) _repeatPassword = _repeatPassword.trim();
    if (StringUtils.isEmpty(_login))
    {
      setError(MessageFormat.format(Info.getDisplayString("MsgFieldIsRequired"), 
                                    Info.getDisplayString("User Name")));
      return;
    }
    if (!_password.equals(_repeatPassword))
    {
      setError(MessageFormat.format(Info.getDisplayString("MsgFieldsMustIdentical"), 
                                    Info.getDisplayString("Password"),
                                    Info.getDisplayString("RepeatPassword")));
      return;
    }
    
    try
    {
      if (_userId == -1)
      {
        addUser(service, _login, _password, _selectedGroups.toArray(new String[_selectedGroups.size()]));
      }
      else
      {
        updateUser(service, _userId, _login, _selectedGroups.toArray(new String[_selectedGroups.size()]));
      }
      
      // Only the cache of the kind just saved is reloaded.
      if (!isMappingUser()) clearUsers();
      else clearMappingUsers();
    }
    catch(final ObjectExistedException ex)
    {
      setError(MessageFormat.format(Info.getDisplayString("MsgItemNeedDiffName"), 
                                    Info.getDisplayString("User").toLowerCase(), 
                                    _login));
    }
    catch(final DataStoreException ex)
    {
      setError(Info.getDisplayString(ex.getMessage()));
    }
  }

  /**
   * Adds security group.
   * 
   * @param service holds all the services objects
   * @param desc the security group name
   * @param permissions the security permissions
   * @param userIds user Ids of the group associated to
   * @return SecurityGroup instance if added successfully
   * @throws ObjectExistedException if duplicate security group found
   * @throws DataStoreException if error occurs
   */
  protected SecurityGroup addSecurityGroup(final HttpSecurityService service, 
                                           final String desc, 
                                           final long permissions, 
                                           final String[] userIds)
    throws ObjectExistedException, DataStoreException
  {
    IUserSecurityCoordinator coord = service.getUserSecurityCoordinator();
    
    assert coord != null;
    
    return coord.addSecutiryGroup(desc, permissions, userIds);
  }

  /**
   * Updates security group.
   * 
   * @param service holds all the services objects
   * @param id security group id
   * @param desc the security group name
   * @param permissions the security permissions
   * @param userIds user Ids of the group associated to
   * @return SecurityGroup instance if updated successfully
   * @throws ObjectExistedException if duplicate security group found
   * @throws DataStoreException if error occurs
   */
  protected SecurityGroup updateSecurityGroup(final HttpSecurityService service, 
                                              final int id, 
                                              final String desc, 
                                              final long permissions, 
                                              final String[] userIds)
    throws ObjectExistedException, DataStoreException
  {
    IUserSecurityCoordinator coord = service.getUserSecurityCoordinator();
    
    assert coord != null;
    
    return coord.updateSecurityGroup(id, desc, permissions, userIds);
  }

  /**
   * Deletes security group.
   * 
   * @param service holds all the services objects
   * @param id delete security group id
   * @throws DataStoreException if error occurs
   */
  protected void deleteSecurityGroup(final HttpSecurityService service, final int id)
    throws DataStoreException
  {
    IUserSecurityCoordinator coord = service.getUserSecurityCoordinator();
    
    assert coord != null;
    
    coord.deleteSecurityGroup(id);
  }

  /**
   * Adds user.
   * 
   * @param service holds all the services objects
   * @param userName the user name
   * @param password the user password
   * @param groupIds the security group Ids to associated to
   * @return User instance if added successfully
   * @throws ObjectExistedException if duplicate user found
   * @throws DataStoreException if error occurs
   */
  protected User addUser(final HttpSecurityService service, 
                         final String userName, 
                         final String password, 
                         final String[] groupIds)
    throws ObjectExistedException, DataStoreException
  {
    IUserCoordinator coord = service.getUserCoordinator();
    
    assert coord != null;
    
    // Regular users are sent as type 0 with map-to parsed from the selection, or -1 when empty,
    // and no authentication. Mapping users are type 1 with map-to -1 and the current
    // authentication. A non-numeric map-to makes parseInt throw NumberFormatException, which
    // onUserChange does not catch.
    return !_isMappingUser ? coord.addUser(userName, password, User.USER_TYPE_DEFAULT, StringUtils.isEmpty(_mapTo) ? -1 : Integer.parseInt(_mapTo), "", groupIds) :
                             coord.addUser(userName, password, User.USER_TYPE_MAPPING, -1, _auth, groupIds);
  }

  /**
   * Updates user.
   * 
   * @param service holds all the services objects
   * @param id user id
   * @param userName the user name
   * @param groupIds the security group Ids to associated to
   * @return User instance if updated successfully
   * @throws ObjectExistedException if duplicate user found
   * @throws DataStoreException if error occurs
   */
  protected User updateUser(final HttpSecurityService service, 
                            final int id, final String userName, 
                            final String[] groupIds)
    throws ObjectExistedException, DataStoreException
  {
    IUserCoordinator coord = service.getUserCoordinator();
    
    assert coord != null;

    // Same type and map-to rules as addUser. No password is passed, so updating keeps whatever
    // password the store already has.
    return !_isMappingUser ? coord.updateUser(id, userName, User.USER_TYPE_DEFAULT, StringUtils.isEmpty(_mapTo) ? -1 : Integer.parseInt(_mapTo), "", groupIds) :
                             coord.updateUser(id, userName, User.USER_TYPE_MAPPING, -1, _auth, groupIds);
  }

  /**
   * Deletes user.
   * 
   * @param service holds all the services objects
   * @param id delete user id
   * @throws DataStoreException if error occurs
   */
  protected void deleteUser(final HttpSecurityService service, final int id)
    throws DataStoreException
  {
    IUserCoordinator coord = service.getUserCoordinator();
    
    assert coord != null;
    
    coord.deleteUser(id);
  }

  /**
   * Get cached security group.
   * 
   * @param groupId the security group id
   * @return if security group id is found
   */
  private SecurityGroup getSecurityGroup(final int groupId)
  {
    if (_secGroups == null) return null;
    
    for (SecurityGroup temp : _secGroups)
    {
      if (temp.getId() == groupId) return temp;
    }
    
    return null;
  }

  /**
   * Get cached user.
   * 
   * @param userId the user id
   * @return if user id is found
   */
  private User getUser(final int userId)
  {
    if (_users == null) return null;
    
    for (User temp : _users)
    {
      if (temp.getId() == userId) return temp;
    }
    
    return null;
  }

  /**
   * Get cached mapping user.
   * 
   * @param userId the user id
   * @return if user id is found
   */
  private User getMappingUser(final int userId)
  {
    if (_mappingUsers == null) return null;
    
    for (User temp : _mappingUsers)
    {
      if (temp.getId() == userId) return temp;
    }
    
    return null;
  }

  /**
   * Get users names associated to the specified security group Id.
   * 
   * @param id the security group id
   * @return all the users names; otherwise <code>null</code>
   */
  private String getUsers(final int id)
  {
    // Builds a readable list of the cached regular users in group id, for the delete-refusal
    // message. Each name is held back one step so the last can get ", and ". Users A, B, C give
    // "A, B, and C". Two users give "A, and B" and one gives "A". No match gives "", and no cached
    // users gives null. Both count as no constraint in onDeleteSecurityGroup.
    if (_users == null || _users.size() == 0) return null;

    StringBuilder sb = new StringBuilder();
    String cur = null;
    
    for (User user : _users)
    {
      List<SecurityGroup> grps = user.getSecurities();
      if (grps == null || grps.size() == 0) continue;
        
      for(SecurityGroup grp : grps)
      {
        if (grp.getId() == id)
        {
          if (sb.length() > 0) sb.append(", ");
          if (cur != null) sb.append(cur);
          cur = user.getUsername();
            
          // Stop at the first match so a user listing the same group twice is named once.
          break;
        }
      }
    }
      
    if (cur != null)
    {
      if (sb.length() > 0) sb.append(", and ");
      sb.append(cur);
    }

    return sb.toString(); 
  }

  /**
   * Get user Ids associated to the specified security group Id.
   * 
   * @param id the security group id
   * @return all the user Ids
   */
  private List<String> getUserIds(final int id)
  {
    List<String> lst = new ArrayList<String>();
    if (_users == null || _users.size() == 0) return lst;

    for (User user : _users)
    {
      List<SecurityGroup> grps = user.getSecurities();
      if (grps == null || grps.size() == 0) continue;
        
      for(SecurityGroup grp : grps)
      {
        if (grp.getId() == id)
        {
          lst.add(String.valueOf(user.getId()));
            
          break;
        }
      }
    }
      
    return lst; 
  }

  /**
   * Clears cached data for all the security groups.
   */
  private void clearSecurityGroups()
  {
    // clear() empties the same list object callers got from getSecurityGroups, so they see it
    // empty too. The select items are cleared alongside so the next load does not append
    // duplicates.
    if (_secGroups != null)
    {
      _secGroups.clear();
      _secGroups = null;
      
      clearSecurityItems();
    }
  }

  /**
   * Clears cached data for all the security items.
   */
  private void clearSecurityItems()
  {
    if (_secItems != null) _secItems.clear();
  }

  /**
   * Clears cached data for all the users.
   */
  private void clearUsers()
  {
    if (_users != null)
    {
      for (User user : _users)
      {
        // Each cached User is cleared before the list itself is emptied and dropped.
        user.clear();
      }
      _users.clear();
      _users = null;
      
      clearUserItems();
    }
  }

  /**
   * Clears cached data for all the mapping users.
   */
  private void clearMappingUsers()
  {
    // Same steps as clearUsers, for the mapping-user cache and its select items.
    if (_mappingUsers != null)
    {
      for (User user : _mappingUsers)
      {
        user.clear();
      }
      _mappingUsers.clear();
      _mappingUsers = null;
      
      clearMappingUserItems();
    }
  }

  /**
   * Clears cached data for all the user items.
   */
  private void clearUserItems()
  {
    if (_userItems != null) _userItems.clear();
  }

  /**
   * Clears cached data for all the mapping user items.
   */
  private void clearMappingUserItems()
  {
    if (_mapUserItems != null) _mapUserItems.clear();
  }

  /**
   * Get user names associated as mapping users to the specified user Id.
   * 
   * @param userId the user Id
   * @return all the user names; otherwise <code>null</code>
   */
  private String getMappedUsers(final int userId)
  {
    // Same list format as getUsers(int), over cached regular users whose map-to id equals userId.
    // Mapping users are not scanned. Returns null only when regular users are not loaded.
    if (_users == null) return null;

    StringBuilder sb = new StringBuilder();
    String cur = null;
    
    for (User temp : _users)
    {
      if (temp.getMapTo() == userId)
      {
        if (sb.length() > 0) sb.append(", ");
        if (cur != null) sb.append(cur);
        cur = temp.getUsername();
      }
    }
    
    if (cur != null)
    {
      if (sb.length() > 0) sb.append(", and ");
      sb.append(cur);
    }
    
    return sb.toString(); 
  }
}
