/*
 * Models an account with an id, username, password, a type code, a mapped-to id and an
 * authentication string, plus a lazily created list of SecurityGroup entries. The shorter
 * constructors all chain down to the six-argument one, which fills id -1, the default type, mapTo
 * -1 and an empty auth string. User(String) leaves the password null, while User(int, String)
 * passes an empty password. Security groups can be read back as names or as string ids. Users sort
 * by case-insensitive username.
 */
package com.melralix.ui.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable, Comparable<User>
{
	public static final int USER_TYPE_DEFAULT = 0;
	public static final int USER_TYPE_MAPPING = 1;
	
	private int _id;
	private int _mapTo;
	private String _username, _password;	
	private int _type;
	private String _auth;

	private List<SecurityGroup> _securities = null;

	/**
	 * No id is known here, so the id becomes -1.
	 */
	public User(String username)
	{
		this(username, null);
	}
	
	public User(String username, String password)
	{
		this(-1, username, password);
	}
	
	public User(int id, String username, String password)
	{
		this(id, username, password, USER_TYPE_DEFAULT, -1, "");
	}
	
	public User(int id, String username, String password, int type, int mapTo, String auth)
	{
		_id = id;
		_username = username;
		_password = password;
		_type = type;
		_mapTo = mapTo;
		_auth = auth;
	}
	
	public User(int id, String username)
	{
		this(id, username, "");
	}
	
	public void clear() 
	{
		// This empties the list object itself before dropping the reference, so any caller still
		// holding that list sees it emptied too.
		if(_securities != null) {
			_securities.clear();
			_securities = null;
		}
	}
	
	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}
	
	public int getMapTo() {
		return _mapTo;
	}
	
	public void setMapTo(int mapTo) {
		_mapTo = mapTo;
	}

	public String getUsername() {
		return _username;
	}

	public void setUsername(String username) {
		_username = username;
	}

	public String getPassword() {
		return _password;
	}
	
	public void setPassword(String pw) {
		_password= pw;
	}
	
	public boolean isMapping() {
		return _type == USER_TYPE_MAPPING;
	}
	
	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	public String getAuthentication() {
		return _auth;
	}
	
	public void setAuthentication(String auth) {
		_auth = auth;
	}
	
	/**
	 * clear() runs first and empties the previously held list. If the same list object is passed
	 * back in, it is cleared and then stored empty.
	 */
	public void setSecurities(List<SecurityGroup> secuirties) 
	{
		clear();
		_securities = secuirties;
	}
	
	public List<SecurityGroup> getSecurities() {
		return _securities;
	}
	
	public List<String> getSecurityNames() {
		List<String> names = new ArrayList<String>();
		// A fresh empty list is returned rather than null, so callers can iterate without a check.
		if (_securities == null || _securities.size() == 0) return names;
		for(SecurityGroup grp : _securities)
			names.add(grp.getName());
		return names;
	}
	
	public List<String> getSecurityIds() {
		List<String> ids = new ArrayList<String>();
		if (_securities == null || _securities.size() == 0) return ids;
		for(SecurityGroup grp : _securities)
			ids.add(String.valueOf(grp.getId()));
		return ids;
	}	
	
	public void addSecurity(SecurityGroup security)
	{
		// The list is created on first add, so getSecurities stays null until then.
		if (_securities == null) 
			_securities = new ArrayList<SecurityGroup>();
		_securities.add(security);
	}
	
	@Override
	public int compareTo(User o) {
		
		// Both names are lowercased before comparing, so "Bob" and "bob" compare equal (0). A null
		// username on either side throws NullPointerException.
		return this.getUsername().toLowerCase().compareTo(o.getUsername().toLowerCase());
	}

}
