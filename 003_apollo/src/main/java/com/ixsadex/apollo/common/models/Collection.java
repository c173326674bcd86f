package com.ixsadex.apollo.common.models;

import java.util.Date;
import java.util.Map;

/**
 * A Solr collection on one of the search clusters.
 */
public class Collection {
  public String id;
  public Date createdAt;
  public String searchClusterId;
  /** Number of shards; -1 leaves it to the cluster (one shard). */
  public int numShards;
  public Map<String, Object> solrParams;

  public Collection() {
  }

  public Collection(String id, Date createdAt, String searchClusterId, int numShards, Map<String, Object> solrParams) {
    this.id = id;
    this.createdAt = createdAt;
    this.searchClusterId = searchClusterId;
    this.numShards = numShards;
    this.solrParams = solrParams;
  }
}
