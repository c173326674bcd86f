package com.ixsadex.connectors.security;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.common.models.SecurityFilter;
import com.ixsadex.connectors.Connector;
import com.ixsadex.connectors.ConnectorManager;

import java.util.Set;

/**
 * Builds a user's security filter over collections: matches nothing ("-*:*") except what the
 * nested filters, one per data source of those collections whose connector gives one (keyed by
 * data source id), let through.
 */
@Singleton
public class ConnectorsSecurityEnforcer {
  private final ConnectorManager mgr;

  @Inject
  public ConnectorsSecurityEnforcer(ConnectorManager mgr) {
    this.mgr = mgr;
  }

  public SecurityFilter buildSecurityFilter(Set<String> collections, String user) throws Exception {
    SecurityFilter result = new SecurityFilter("-*:*");
    for (DataSource ds : mgr.getDataSources()) {
      Connector connector = mgr.getConnector(ds.getConnector());
      if (connector != null && collections.contains(ds.getCollection())) {
        SecurityFilter f = connector.buildSecurityFilter(ds, user);
        if (f != null) {
          result.getNestedClauses().put(ds.getId(), f);
        }
      }
    }
    return result;
  }
}
