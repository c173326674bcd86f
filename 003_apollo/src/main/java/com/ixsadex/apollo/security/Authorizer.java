package com.ixsadex.apollo.security;

import java.util.List;

/**
 * Decides whether an HTTP access is allowed by a list of permissions, or by a subject's.
 */
public interface Authorizer {

  Authorizer ALLOW_ALL = new Authorizer() {
    @Override
    public boolean isAuthorized(List<GlobPermission> permissions, HttpAccessRequest accessRequest) {
      return true;
    }

    @Override
    public boolean isAuthorized(Subject subject, HttpAccessRequest accessRequest) {
      return true;
    }
  };

  boolean isAuthorized(List<GlobPermission> permissions, HttpAccessRequest accessRequest);

  boolean isAuthorized(Subject subject, HttpAccessRequest accessRequest);
}
