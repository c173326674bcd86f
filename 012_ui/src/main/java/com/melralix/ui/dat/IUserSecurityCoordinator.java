/*
 * Contract for SecurityGroup records. Add and update take a name, a long flag and an array of id
 * strings, and delete works by id. The reads list all groups, fetch one group by id, return a
 * user's group ids, or resolve a list of group ids to groups.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.SecurityGroup;
import com.melralix.ui.exception.BadInfoException;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.exception.ObjectNotFoundException;

import java.util.List;

public interface IUserSecurityCoordinator {
	public SecurityGroup addSecutiryGroup(String name, long flag, String[] ids)
	throws DataStoreException, ObjectExistedException;
	public SecurityGroup updateSecurityGroup(int id, String name, long flag, String[] ids)
	throws DataStoreException, ObjectExistedException;
	public void deleteSecurityGroup(int id)
	throws DataStoreException;
	public List<Integer> getSecurityGroupIds(int userId, boolean closedConnect)
	throws DataStoreException;
	public List<SecurityGroup> getSecurities(boolean closedConnect)
	throws DataStoreException;
	/**
	 * The only method here that declares BadInfoException.
	 */
	public SecurityGroup getSecurity(int id, boolean closedConnect)
	throws DataStoreException, BadInfoException, ObjectNotFoundException;
	public List<SecurityGroup> getSecurityGroups(List<Integer> groupIds, boolean updated)
	throws DataStoreException;
}
