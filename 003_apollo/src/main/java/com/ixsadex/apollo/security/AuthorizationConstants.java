/*
 * Declares shared string constants for authorization metadata names and the user name given to
 * anonymous callers.
 */
package com.ixsadex.apollo.security;

public class AuthorizationConstants {

  public static final String FUSION_AUTH_HEADER_PREFIX = "fusion-auth";

  public static final String FUSION_AUTH_PERMISSONS = "fusion-auth-permissions";
  public static final String FUSION_AUTH_VERSION = "fusion-auth-version";

  public static final String ANONYMOUS_USER = "anonymous";

}
