/*
 * Represents a caller as an id, a string map of user data, and the permissions that
 * RegexpAuthorizer checks. The constructor copies the map and the list into Guava immutable
 * collections, so later changes to the caller's collections do not reach the subject.
 */
package com.ixsadex.apollo.security;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Subject {

  public static final Subject DEFAULT = new Subject("default-subject", Collections.emptyMap(), Collections.singletonList(new GlobPermission(Sets.newHashSet(HttpMethod.GET, HttpMethod.POST, HttpMethod.PUT, HttpMethod.DELETE, HttpMethod.HEAD, HttpMethod.PATCH), "/**")));

  private final String userId;
  private final Map<String, String> userData;
  private final List<GlobPermission> permissions;

  public Subject(String userId, Map<String, String> userData, List<GlobPermission> permissions) {
    this.userId = userId;
    // ImmutableMap and ImmutableList copies throw NullPointerException on a null argument or a
    // null entry.
    this.userData = ImmutableMap.copyOf(userData);
    this.permissions = ImmutableList.copyOf(permissions);
  }

  public String getUserId() {
    return userId;
  }

  public Map<String, String> getUserData() {
    return userData;
  }

  public List<GlobPermission> getPermissions() {
    return permissions;
  }

  @Override
  public String toString() {
    return "Subject{" +
           "userId='" + userId + '\'' +
           ", userData=" + userData +
           ", permissions=" + permissions +
           '}';
  }
}
