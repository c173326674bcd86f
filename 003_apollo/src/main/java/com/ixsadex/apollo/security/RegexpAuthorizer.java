/*
 * Decides access by testing a request against a subject's permission list. It grants access at the
 * first matching permission and denies when none match, including when the list is empty. Compiled
 * forms come from a Guava LoadingCache keyed by GlobPermission value, so equal permissions held by
 * different subjects share one compilation. The cache evicts an entry after an hour without access
 * or once it holds 10000 entries.
 */
package com.ixsadex.apollo.security;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.CacheStats;
import com.google.common.cache.LoadingCache;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegexpAuthorizer implements Authorizer {

  private static final Logger LOG = LoggerFactory.getLogger(RegexpAuthorizer.class);

  // Cache compiled permissions so we don't waste time compiling the regexps on every request
  private final LoadingCache<GlobPermission, CompiledGlobPermission> permissionCache =
      CacheBuilder.newBuilder()
                  .expireAfterAccess(1, TimeUnit.HOURS)
                  .maximumSize(10000)
                  .recordStats()
                  .build(new CacheLoader<GlobPermission, CompiledGlobPermission>() {
                    // A glob syntax error thrown while loading surfaces from getUnchecked as
                    // UncheckedExecutionException, not as a denial.
                    @Override
                    public CompiledGlobPermission load(GlobPermission permission) throws Exception {
                      return CompiledGlobPermission.compile(permission);
                    }
                  });

  public CacheStats getCacheStats() {
    return permissionCache.stats();
  }

  public CompiledGlobPermission getCompiledPermission(GlobPermission permission) {
    return permissionCache.getUnchecked(permission);
  }

  @Override
  public boolean isAuthorized(List<GlobPermission> permissions, HttpAccessRequest accessRequest) {
    LOG.trace("Attempting access {} with permissions {}", accessRequest, permissions);

    // The first match returns, so later permissions are neither fetched nor compiled on that call.
    for (GlobPermission permission : permissions) {
      CompiledGlobPermission compiledPermission = permissionCache.getUnchecked(permission);
      if (compiledPermission.matches(accessRequest)) {
        LOG.debug("Matched permission {}", permission);
        return true;
      }
    }

    LOG.trace("No permission matched for access {}", accessRequest);

    return false;
  }

  @Override
  public boolean isAuthorized(Subject subject, HttpAccessRequest accessRequest) {
    // Only the subject's permissions decide the result; its user id and data play no part.
    return this.isAuthorized(subject.getPermissions(), accessRequest);
  }

}
