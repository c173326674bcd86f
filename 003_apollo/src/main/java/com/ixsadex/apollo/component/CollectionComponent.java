/*
 * Answers whether a collection exists by asking SearchClusterComponent which cluster holds it.
 */
package com.ixsadex.apollo.component;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.Collection;

import java.io.IOException;

/**
 * Looks up collections on the search clusters.
 */
@Singleton
public class CollectionComponent {
  private final SearchClusterComponent searchClusters;

  @Inject
  public CollectionComponent(SearchClusterComponent searchClusters) {
    this.searchClusters = searchClusters;
  }

  public Optional<Collection> getCollection(String name) throws IOException {
    try {
      String clusterId = searchClusters.findCluster(name);
      // Only the name and cluster id are known here, so the collection has no creation time or
      // Solr params and -1 shards.
      return clusterId == null ? Optional.<Collection>absent()
          : Optional.of(new Collection(name, null, clusterId, -1, null));
    } catch (RuntimeException e) {
      // Runtime failures of the lookup reach callers as the checked IOException.
      throw new IOException("Unable to look up collection " + name, e);
    }
  }
}
