package com.ixsadex.apollo.solr.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.solr.common.cloud.ZkStateReader;

/**
 * A SolrJ client of one SolrCloud cluster, with the collection and config set chores the services
 * need.
 */
public class SolrCloudClient extends CloudSolrClient {

  public SolrCloudClient(String zkHost) {
    super(zkHost);
  }

  public ZkConfManager getZkConfManager() {
    connect();
    return new ZkConfManager(getZkStateReader());
  }

  public void reloadCollection(String collection) throws SolrServerException, IOException {
    CollectionAdminRequest.Reload reload = new CollectionAdminRequest.Reload();
    reload.setCollectionName(collection);
    reload.process(this);
  }

  /**
   * Edits the config sets of the cluster's collections in ZooKeeper.
   */
  public static class ZkConfManager {
    private static final String MANAGED_SCHEMA_FACTORY =
        "<schemaFactory class=\"ManagedIndexSchemaFactory\">\n"
            + "    <bool name=\"mutable\">true</bool>\n"
            + "    <str name=\"managedSchemaResourceName\">managed-schema</str>\n"
            + "  </schemaFactory>";

    private final ZkStateReader reader;

    ZkConfManager(ZkStateReader reader) {
      this.reader = reader;
    }

    /**
     * Switches the collection's config set to the mutable managed schema, so fields can be added
     * through the schema API; it takes effect when the collection is reloaded.
     */
    public void enableSchemaApi(String collection) throws IOException {
      try {
        String configName = reader.readConfigName(collection);
        String path = ZkStateReader.CONFIGS_ZKNODE + "/" + configName + "/solrconfig.xml";
        SolrZkClient zk = reader.getZkClient();
        String config = new String(zk.getData(path, null, null, true), StandardCharsets.UTF_8);
        String changed;
        if (config.matches("(?s).*<schemaFactory[^>]*/>.*")) {
          changed = config.replaceFirst("<schemaFactory[^>]*/>", MANAGED_SCHEMA_FACTORY);
        } else if (config.contains("<schemaFactory")) {
          changed = config.replaceFirst("(?s)<schemaFactory.*?</schemaFactory>", MANAGED_SCHEMA_FACTORY);
        } else {
          changed = config.replace("</config>", "  " + MANAGED_SCHEMA_FACTORY + "\n</config>");
        }
        zk.setData(path, changed.getBytes(StandardCharsets.UTF_8), true);
      } catch (Exception e) {
        throw new IOException("Unable to enable the schema API of collection " + collection, e);
      }
    }
  }
}
