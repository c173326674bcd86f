/*
 * Serializable contract for user accounts. It covers listing by int type, lookup by login name
 * with or without a password, adding, updating and deleting, password check and change, and
 * attaching security groups to an already loaded list of users. Adds and updates can report
 * ObjectExistedException; lookups and password changes can report ObjectNotFoundException.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.exception.ObjectNotFoundException;

import java.io.Serializable;
import java.util.List;

/**
 * This interface defines methods to obtain user related information.
 * 
 */
public interface IUserCoordinator extends Serializable {
	public List<User> getUsers(int type, boolean closedConnect) 
	throws DataStoreException;
	
	public User getUser(String loginName) 
	throws DataStoreException, ObjectNotFoundException;

	public User getUser(String loginName, String password) 
	throws DataStoreException, ObjectNotFoundException;
	
	public User addUser(String loginName, int type)
	throws DataStoreException, ObjectExistedException;
	
	/**
	 * The full add form also takes a password, a mapTo value, an auth string and group ids as
	 * strings; the short form takes only a name and a type.
	 */
	public User addUser(String loginName, String password, int type, int mapTo, String auth, String[] groupIds)
	throws DataStoreException, ObjectExistedException;
	
	public User updateUser(int id, String loginName, int type, int mapTo, String auth, String[] groupIds)
	throws DataStoreException, ObjectExistedException;
	
	/**
	 * Check if the same user password 
	 * @param name
	 * @param password
	 */
	public boolean isSamePassword(String name, String password)
	throws DataStoreException;
	
	public void updatePassword(String loginName, String password)
	throws DataStoreException, ObjectNotFoundException;
	
	public void deleteUser(int userId)
	throws DataStoreException;
	
	public void getSecurityGroups(List<User> users, boolean closedConnect)
	throws DataStoreException;
}
