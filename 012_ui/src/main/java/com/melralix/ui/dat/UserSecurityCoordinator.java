/*
 * Manages security groups, each a name, an id and a permissions bit field held as a long, through
 * stored procedures run with the inherited query, update and close helpers. Groups loaded by id go
 * into a per-instance cache keyed by the id as a string. getSecurity reads that cache before going
 * to the store, and getSecurityGroups can either use the cache or force a reload. Adds and updates
 * lock this instance while they check the name for a clash, write the group and read it back by
 * name. As in the user coordinator, lookups take a closed flag that internal steps set to false.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.SecurityGroup;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.StringHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSecurityCoordinator extends DatAdapter
    implements IUserSecurityCoordinator {
  // Properties
  private Map<String, SecurityGroup> _securities = null;

  public UserSecurityCoordinator() {
    super();
  }

  public UserSecurityCoordinator(Config config) {
    super(config);
  }

  
  /**
   * Retrieve a list of security group ids of a specific user
   * @param user_id int  id for a specific user.
   * @return List<Integer> a list of security group ids of this user.
   * @throws DataStoreException
   */
  public List<Integer> getSecurityGroupIds(int user_id, boolean closed) throws
      DataStoreException {
    // Returns null when the user belongs to no group.
    return this.getSecurityGroupIdsFromDat(user_id, closed);
  }


  /**
   * Retrieve all the security groups from datastore.
   * @param closedConnect boolean if the current connection to datastore is closed.
   * @return List<SecurityGroup> a list of security groups.
   * @throws DataStoreException
   */
  public List<SecurityGroup> getSecurities(boolean closedConnect) throws
      DataStoreException {
    ResultSet rs = null;
    try {
      // Reads straight from the store and neither reads nor fills the cache. Returns null, not an
      // empty list, when there are no groups.
      rs = query("CALL getSecurityGroups()");
      List<SecurityGroup> lst = null;
      SecurityGroup grp;
      while (rs.next()) {
        if (lst == null)
          lst = new ArrayList<SecurityGroup>();
        grp = new SecurityGroup(rs.getInt("group_id"),
                                rs.getString("name"),
                                rs.getLong("permissions"));
        lst.add(grp);
      }// while
      return lst;
    }
    catch (SQLException ex) {
      throw new DataStoreException(ex);
    }
    finally {
      if (rs != null){
        close(rs, closedConnect);
        rs = null;
      }
    }
  }

  public SecurityGroup addSecutiryGroup(String name, long permissions,
                                        String[] userIds)
      throws DataStoreException, ObjectExistedException {
    SecurityGroup grp = null;
    synchronized(this){
      try{
        // An empty reply from securityGroupExists counts as the name being free.
        boolean existed = isExisted(name, false);
        if (existed){
          throw new ObjectExistedException();
        }
        String ids = StringHelper.toString(userIds);
        update("CALL addSecurityGroup('" + escapeSql(name) + "', "
               + permissions + ", '" + escapeSql(ids) + "')");
        // Reloaded by name, so the group returned is new and is not placed in the cache.
        grp = getSecurityGroupFromDat(name, false);
      }
      catch (SQLException sqlex){
        throw new DataStoreException(sqlex.getMessage());
      }
      catch (ObjectNotFoundException onfex){
        // should never occurs
        throw new DataStoreException("MsgAccessDatabase");
      }
      finally{
        close();
      }
    }
    return grp;
  }

  public SecurityGroup updateSecurityGroup(int id, String name,
                                           long permissions,
                                           String[] userIds) throws
      DataStoreException, ObjectExistedException {
    SecurityGroup grp = null;
    // check the new name against other groups, then update the group
    synchronized(this){
      try{
        // The same clash rule as for user logins: -1 or this group's own id lets the rename go
        // ahead, any other id throws ObjectExistedException.
        int temp = getSecurityGroupIdFromDat(name, false);
        if ((temp != -1) && (temp != id)){
          throw new ObjectExistedException();
        }
        String ids = StringHelper.toString(userIds);
        update("CALL updateSecurityGroup(" + id + ", '" + escapeSql(name) + "', "
               + permissions + ", '" + escapeSql(ids) + "')");
        // The cache is not updated here, so getSecurity can return the earlier name and
        // permissions until the group is reloaded by id, for example through getSecurityGroups
        // with updated true.
        grp = getSecurityGroupFromDat(name, false);
      }
      catch (SQLException sqlex){
        throw new DataStoreException(sqlex.getMessage());
      }
      catch (ObjectNotFoundException onfex){
        // should never occurs
        throw new DataStoreException("MsgAccessDatabase");
      }
      finally{
        close();
      }
    }
    return grp;
  }

  public void deleteSecurityGroup(int id) throws DataStoreException {
    synchronized(this) { // transaction
      try{
        // The cache is left as it is, so a deleted group stays in the cache and getSecurity can
        // still return it.
        update("CALL deleteSecurityGroup(" + id + ")");
      }
      catch (SQLException ex){
        throw new DataStoreException(ex);
      }
      finally{
        close();
      }
    }// synchronized
  }

  protected boolean isExisted(String name, boolean closed) throws DataStoreException {
    ResultSet rs = null;
    try {
      rs = query("CALL securityGroupExists('" + escapeSql(name) + "')");
      if (rs.next()) {
        int i = rs.getInt(1);
        return i == 1;
      }
      return false;
    }
    catch (SQLException ex) {
      throw new DataStoreException(ex);
    }
    finally {
      if (rs != null){
        close(rs, closed);
      }
    }
  }

  /**
   * Retrieve securities from a list of security group ids.
   * @param ids List<Integer> a list of security group ids.
   * @return List<SecurityGroup> a list of security group or
   *                             null if ids are invalid or has no
   *                             any securities on security source.
   *
   */
  public List<SecurityGroup> getSecurityGroups(List<Integer> ids,
                                               boolean updated) 
      throws DataStoreException {
    // A null or empty id list gives null.
    if ((ids == null) || (ids.size() == 0))
      return null;
    List<SecurityGroup> lst = null;
    SecurityGroup g = null;
    try{
      for (Integer i : ids) {
        // When updated is true, every id is reloaded from the store and its cache entry refreshed.
        // When false, a cached group is used where one exists.
        g = (updated) ? 
            getSecurityGroupFromDat(i.intValue(), false) :
            getSecurity(i.intValue(), false);
        if (g != null) { // valid
          if (lst == null)
            lst = new ArrayList<SecurityGroup>();
          lst.add(g);
        }
      } // for
    }
    catch (ObjectNotFoundException nfex) {
      // ingnore error
    }
    catch (DataStoreException ex) {
      throw ex;
    }
    finally {
      // This close runs even when the caller passed false, unlike the flag-driven lookups.
      close();
    }
    return lst;
  }

  public SecurityGroup getSecurity(int id, boolean closed)
      throws DataStoreException,
      ObjectNotFoundException {
    SecurityGroup security = null;
    if (_securities != null) {
      // A cache hit returns the shared cached object without going to the store.
      security = _securities.get(String.valueOf(id));
      if (security != null)
        return security;
    }
    return getSecurityGroupFromDat(id, closed);
  }

  protected List<Integer> getSecurityGroupIdsFromDat(int user_id,
                                                     boolean closed) throws
      DataStoreException {
    ResultSet rs = null;
    try {
      rs = query("CALL getSecurityGroupIds(" + user_id + ")");
      List<Integer> lst = null;
      while (rs.next()) {
        if (lst == null)
          lst = new ArrayList<Integer> ();
        lst.add(new Integer(rs.getInt("group_id")));
      }
      return lst;
    }
    catch (SQLException ex) {
      throw new DataStoreException(ex);
    }
    finally {
      if (rs != null) {
        close(rs, closed);
      }
    }
  }

  protected SecurityGroup getSecurityGroupFromDat(int id, boolean closed)
      throws
      DataStoreException,
      ObjectNotFoundException {
    ResultSet rs = null;
    try {
      rs = query("CALL getSecurityGroupById(" + id + ")");
      if (rs.next()) {
        SecurityGroup grp = null;
        String temp = String.valueOf(id);
        // The first load creates the map and skips the lookup; later loads check for a cached
        // group with this id.
        if (_securities == null) {
          _securities = new HashMap<String, SecurityGroup> ();
        }
        else {
          grp = _securities.get(temp);
        }
        // update or insert security
        if (grp != null) {
          // The cached object is updated in place, so users already holding it see the new name
          // and permissions.
          grp.update(rs.getString("name"), rs.getLong("permissions"));
        }
        else {
          grp = new SecurityGroup(id,
                                  rs.getString("name"),
                                  rs.getLong("permissions"));
        }
        _securities.put(temp, grp);
        return grp;
      }
      // No row for the id. getSecurityGroups catches this and stops collecting.
      throw new ObjectNotFoundException("MustOneActiveSecuritySource");
    }
    catch (SQLException ex) {
      throw new DataStoreException(ex);
    }
    finally {
      if (rs != null) {
        close(rs, closed);
      }
    }
  }

  protected int getSecurityGroupIdFromDat(String name, boolean closed)
  throws DataStoreException, ObjectNotFoundException {
    ResultSet rs = null;
    try {
      rs = query("CALL getSecurityGroup('" + escapeSql(name) + "')");
      if (rs.next()) {
        return rs.getInt(1);
      }
      // Returns -1 when no group has this name.
      return -1;
    }
    catch (SQLException ex) {
      throw new DataStoreException("MsgAccessDatabase");
    }
    finally {
      if (rs != null) {
        close(rs, closed);
      }
    }
  }

  protected SecurityGroup getSecurityGroupFromDat(String name, boolean closed)
  throws DataStoreException,
      ObjectNotFoundException {
    ResultSet rs = null;
    try {
      rs = query("CALL getSecurityGroup('" + escapeSql(name) + "')");
      if (rs.next()) {
        int id = rs.getInt(1);
        // The id comes from the first column and the name is the one passed in. The group is not
        // cached.
        return new SecurityGroup(id, name, rs.getLong("permissions"));
      }
      throw new ObjectNotFoundException("MsgAccessDatabase");
    }
    catch (SQLException ex) {
      throw new DataStoreException("MsgAccessDatabase");
    }
    finally {
      if (rs != null) {
        close(rs, closed);
      }
    }
  }

}
