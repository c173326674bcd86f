package com.melralix.ui.domain;

import java.io.Serializable;

public class SecurityGroup implements Serializable, Comparable<SecurityGroup>
{
	// General admin rights, access to management interface, system wide changes, alerts, etc.
	static public final long PERMISSIONS_OPERATION  = 0x01L;
	// Able to configure system used to do the job.
	static public final long PERMISSIONS_CONFIGURATION   = 0x02L; 
	// Rights for security level and assign between users.
	static public final long PERMISSIONS_ADMIN   = 0x04L; 
	// Allows all
	static public final long PERMISSIONS_ALL      = PERMISSIONS_OPERATION + PERMISSIONS_CONFIGURATION + PERMISSIONS_ADMIN;
	
    // Persistence data	
    private int     _id;
    private String  _name;
    private long    _permissions = 0L; // bit mask for permissions the group has to do stuff

    /**
     * Creates a group with no permission bits set.
     */
    public SecurityGroup(int value, String name) { this(value, name, 0L); }
    public SecurityGroup(int id, String name, long permissions) { _id = id; _name = name; _permissions = permissions; }

    public int      getId()                      { return _id; }
    public String   getName()                    { return _name; }
    public void     setName(String name)         { _name = name; }

	/**
	 * Any long is stored as given, including bits outside PERMISSIONS_ALL (1 + 2 + 4 = 0x07).
	 */
	public void setPermissions(long permissions)  { _permissions = permissions; }
	public long getPermissions()                  { return _permissions; }

	public void update(String name, long permissions) {
		_name = name;
		_permissions = permissions;
	}
	
    @Override
    public int compareTo(SecurityGroup o) {
    	// Orders by name ignoring case; a null name on either side throws NullPointerException.
    	return getName().toLowerCase().compareTo(o.getName().toLowerCase());
    }
}
