/*
 * Reads and writes user accounts through stored-procedure calls built as SQL strings and run via
 * the inherited query, update and close helpers. Lookups take a closed flag that is handed to
 * close(rs, closed) once their result set is done, so internal steps pass false and let the outer
 * method finish with close(). Writes hold the lock on this instance while they check for a clash,
 * change the row and read the user back. When a security coordinator has been set, each listed
 * user also gets its security groups attached.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.StringHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserCoordinator extends DatAdapter implements IUserCoordinator {
  // properties
  private IUserSecurityCoordinator _securCoord = null;

  public UserCoordinator() {
    this(null);
  }

  public UserCoordinator(Config config) {
    super(config);
  }
  
  public void setSecurityCoordinator(IUserSecurityCoordinator securCoord) {
    _securCoord = securCoord;
  }

  /**
   * Type -1 calls getAllUsers and takes each user's type from its user_type column; any other type
   * calls getUsers and stamps that type on every row. Returns null, not an empty list, when no
   * rows come back.
   */
  public List<User> getUsers(int type, boolean closed) throws DataStoreException {
    ResultSet rs = null;
    List<User> lst = null;
    User u = null;
    try {
      if (type == -1)
        rs = query("CALL getAllUsers()");
      else
        rs = query("CALL getUsers(" + type + ")");
      int id;
      while (rs.next()) {
        id = rs.getInt(1);
        if (lst == null)
          lst = new ArrayList<User>();
        u = new User(id,
                     rs.getString("login"),
                     rs.getString("pw"),
                     (type == -1) ? rs.getInt("user_type") : type,
                     rs.getInt("map_to"),
                     rs.getString("auth"));
        lst.add(u);
      } // while
      // Passes false so the group lookups do not run their own final close; the finally block then
      // closes with the caller's flag.
      if (lst != null) 
        getSecurityGroups(lst, false);
    } 
    catch (SQLException ex) {
      throw new DataStoreException("MsgAccessDatabase", ex);
    }
    finally {
      if (rs != null) {
        close(rs, closed);
      }
    }
    return lst;
  }

  public boolean isSamePassword(String login, String pw) throws DataStoreException {
    ResultSet rs = null;
    try {
      rs = query("CALL isSamePassword('" + escapeSql(login) + "', '" + escapeSql(pw) + "')");
      if (rs.next()) {
        int i = rs.getInt(1);
        // Only a first column of exactly 1 counts as a match; an empty result gives false.
        return i == 1; // the password already exist
      }
      return false;
    }
    catch (SQLException ex) {
      throw new DataStoreException("MsgAccessDatabase", ex);
    }
    finally {
      if (rs != null)
        close(rs, true);
    }
  }

  public User addUser(String login, int type)
      throws DataStoreException, ObjectExistedException {
    // Creates a linked user: no password, mapTo -1, an empty auth string and no groups.
    return addUser(login, null, type, -1, "", null);
  }
  
  public User addUser(String login, String password, int type, int mapTo,
                      String auth, String[] groupIds)
      throws DataStoreException, ObjectExistedException {
    // get group ids string
    String ids = StringHelper.toString(groupIds);
    // build sql
    StringBuilder sb = new StringBuilder();
    // The password picks the procedure: null or "" calls addUser with no password argument,
    // anything else calls addInternalUser. For example login bob, no password, type 2, mapTo -1
    // and auth "" build CALL addUser('bob', 2, -1, '', ...) with the group id string last.
    if (StringUtils.isEmpty(password)) { // linked user
      sb.append("CALL addUser('").append(escapeSql(login));
    }
    else { // internal user
      sb.append("CALL addInternalUser('").append(escapeSql(login))
        .append("', '").append(escapeSql(password));
    }
    sb.append("', ").append(type).append(", ").append(mapTo)
      .append(", '").append(escapeSql(auth)).append("', '")
      .append(ids).append("')");
    User user = null;
    // synchronized with checking and insert statement
    synchronized(this) {
      try {
        if (this.isExisted(login, false)) {
          throw new ObjectExistedException();
        }
        // insert user
        update(sb.toString());
        // retrieve new user
        user = this.getUserFromDat(login, false);
      }
      catch (SQLException ex) {
        throw new DataStoreException(ex.getMessage(), ex);
      }
      catch (ObjectNotFoundException ex) {
        // Covers an empty reply from userExists or the new user not being found on read-back.
        throw new DataStoreException("MsgAccessDatabase", ex);
      }
      finally {
        close();
      }
    }
    return user;
  }

  public void updatePassword(String login, String password)
      throws DataStoreException, ObjectNotFoundException {
    synchronized(this) {
      try {
        // isExisted throws ObjectNotFoundException itself on an empty reply, and returns false
        // when the store reports the login absent.
        if (!isExisted(login, false)) {
          throw new ObjectNotFoundException("MsgRecordDeleted");
        }
        update("CALL updatePassword('" + escapeSql(login) + "', '"
               + escapeSql(password) + "')");
      }
      catch (SQLException sqlex) {
        throw new DataStoreException(sqlex.getMessage(), sqlex);
      }
      finally {
        close();
      }
    }
  }

  public User updateUser(int id, String login, int type, int mapTo,
                   String auth, String[] groupIds) 
      throws DataStoreException, ObjectExistedException {
    User user = null;
    synchronized(this) {
      try {
        // -1 means no user has this login. For example, updating id 5 to a login held by id 7
        // throws ObjectExistedException, while keeping id 5's own login returns 5 and goes ahead.
        int temp = getUserIdFromDat(login, false);
        if ((temp != -1) && (temp != id)) {
          throw new ObjectExistedException();
        }
        String ids = StringHelper.toString(groupIds);
        // updating
        update("CALL updateUser(" + id + ", '" + escapeSql(login) + "', "
               + type + ", " + mapTo + ", '" + escapeSql(auth) + "', '"
               + ids + "')");
        // retrieve related user
        user = this.getUserFromDat(login, false);
      }
      catch (SQLException ex) {
        throw new DataStoreException(ex.getMessage(), ex);
      }
      catch (ObjectNotFoundException ex) {
        throw new DataStoreException("MsgAccessDatabase", ex);
      }
      finally {
        close();
      }
    }
    return user;
  }

  public void deleteUser(int id) throws DataStoreException {
    synchronized(this) {
      try {
        update("CALL deleteUser(" + id + ")");
      }
      catch (SQLException ex) {
        throw new DataStoreException(ex.getMessage(), ex);
      }
      finally {
        close();
      }
    }
  }

  public User getUser(String login) throws DataStoreException, ObjectNotFoundException {
    return getUserFromDat(login, true);
  }

  public User getUser(String login, String password)
      throws DataStoreException, ObjectNotFoundException {
    // Returns null when the store says the login does not exist. A known login with a wrong
    // password still throws ObjectNotFoundException from the internal-user lookup.
    if (isExisted(login, true)){
      return getUserFromDat(login, password, true);
    }
    return null;
  }

  public void getSecurityGroups(List<User> users, boolean closed) 
      throws DataStoreException {
    if (_securCoord == null)
      return;
    try {
      List<Integer> ids;
      // A user whose id list comes back null keeps whatever securities it already had.
      for (User u : users) {
        ids = _securCoord.getSecurityGroupIds(u.getId(), false);
        if (ids != null) {
          u.setSecurities(_securCoord.getSecurityGroups(ids, false));
        }
      }
    }
    catch (DataStoreException ex) {
      throw ex;
    }
    finally {
      if (closed)
        close();
    }
  }

  protected boolean isExisted(String login, boolean closed)
      throws ObjectNotFoundException, DataStoreException {
    ResultSet rs = null;
    try {
      rs = query("CALL userExists('" + escapeSql(login) + "')");
      if (rs.next()) {
        int i = rs.getInt(1);
        return i == 1;
      }
      // Unlike the group check in UserSecurityCoordinator, an empty reply here is an error rather
      // than false.
      throw new ObjectNotFoundException("ErrorBadLogin");
    }
    catch (SQLException ex) {
      throw new DataStoreException(ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
        close(rs, closed);
      }
    }
  }

  protected User getUserFromDat(String login, boolean closed)
      throws DataStoreException, ObjectNotFoundException {
    ResultSet rs = null;
    try {
      rs = query("CALL getUser('" + escapeSql(login) + "')");       
      if (rs.next()) {
        int id = rs.getInt(1);
        // Only the id from the first column and the given login are filled in; type, mapTo, auth
        // and groups are not read.
        return new User(id, login);
      }
      throw new ObjectNotFoundException("ErrorBadLogin");
    }
    catch (SQLException ex) {
      throw new DataStoreException("MsgAccessDatabase", ex);
    }
    finally {
      if (rs != null) {
        close(rs, closed);
      }
    }
  }

  protected int getUserIdFromDat(String name, 
                                 boolean closed)
      throws DataStoreException, ObjectNotFoundException {
    ResultSet rs = null;
    try {
      rs = query("CALL getUser('" + escapeSql(name) + "')");
      if (rs.next()) {
        return rs.getInt(1);
      }
      // Returns -1 when there is no row, so callers can test for a free login without catching an
      // exception.
      return -1;
    }
    catch (SQLException ex) {
      throw new DataStoreException(ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
        close(rs, closed);
      }
    }
  }

  protected User getUserFromDat(String login, String password, boolean closed)
      throws DataStoreException, ObjectNotFoundException {
    ResultSet rs = null;
    try {
      // Matches on login and password together, so a wrong password looks the same as an unknown
      // login.
      rs = query("CALL getInternalUser('" + escapeSql(login) + "', '"
          + escapeSql(password) + "')");
      if (rs.next()) {
        int id = rs.getInt(1);
        return new User(id, login);
      }
      throw new ObjectNotFoundException("ErrorBadLogin");
    }
    catch (SQLException ex) {
      throw new DataStoreException(ex.getMessage(), ex);
    }
    finally {
      if (rs != null) {
        close(rs, closed);
      }
    }
  }

}
