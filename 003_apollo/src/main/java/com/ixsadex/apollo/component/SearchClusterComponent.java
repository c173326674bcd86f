package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.Constants;
import com.ixsadex.apollo.solr.client.SolrCloudClient;

import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;

/**
 * The SolrCloud search clusters: cluster "default" is at the ZooKeeper given by solr.zkHost
 * (default: curator.zk.connect); more are named by searchClusters (comma separated ids) with
 * searchCluster.ID.zkHost each. A collection's client talks to the cluster that holds it.
 */
@Singleton
public class SearchClusterComponent implements Closeable {
  public static final String DEFAULT_CLUSTER = "default";

  private final Map<String, SolrCloudClient> clusters = new HashMap<>();
  private final Map<String, SolrCloudClient> collectionClients = new HashMap<>();
  private final Map<String, String> zkHosts = new HashMap<>();

  @Inject
  public SearchClusterComponent(ConfigurationComponent config) {
    zkHosts.put(DEFAULT_CLUSTER, config.getString("solr.zkHost", config.getString(Constants.CURATOR_ZK_CONNECT, "127.0.0.1:2181")));
    for (String id : config.getConfiguration().getStringArray("searchClusters")) {
      zkHosts.put(id, config.getString("searchCluster." + id + ".zkHost", null));
    }
  }

  public List<String> getClusterIds() {
    return new ArrayList<>(zkHosts.keySet());
  }

  /**
   * The client of one cluster, with no default collection.
   */
  public synchronized SolrCloudClient getClusterClient(String clusterId) {
    SolrCloudClient client = clusters.get(clusterId);
    if (client == null) {
      String zkHost = zkHosts.get(clusterId);
      if (zkHost == null) {
        throw new IllegalArgumentException("Unknown search cluster " + clusterId);
      }
      client = new SolrCloudClient(zkHost);
      clusters.put(clusterId, client);
    }
    return client;
  }

  /**
   * The id of the cluster that holds the collection, or null.
   */
  public String findCluster(String collection) {
    for (String id : getClusterIds()) {
      SolrCloudClient client = getClusterClient(id);
      client.connect();
      if (client.getZkStateReader().getClusterState().hasCollection(collection)) {
        return id;
      }
    }
    return null;
  }

  public synchronized SolrCloudClient getSolrClientForCollection(String collection) {
    SolrCloudClient client = collectionClients.get(collection);
    if (client == null) {
      String clusterId = findCluster(collection);
      client = new SolrCloudClient(zkHosts.get(clusterId != null ? clusterId : DEFAULT_CLUSTER));
      client.setDefaultCollection(collection);
      collectionClients.put(collection, client);
    }
    return client;
  }

  public SolrClient getSolrServer(String collection) throws MalformedURLException {
    return getSolrClientForCollection(collection);
  }

  /**
   * The client to add documents with; callers pass commitWithin so adds are committed in batches.
   */
  public SolrClient getBufferingSolrServer(String collection) {
    return getSolrClientForCollection(collection);
  }

  @Override
  public synchronized void close() throws IOException {
    for (SolrCloudClient client : collectionClients.values()) {
      client.close();
    }
    for (SolrCloudClient client : clusters.values()) {
      client.close();
    }
  }
}
