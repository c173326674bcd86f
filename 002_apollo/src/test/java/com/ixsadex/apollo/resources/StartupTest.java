/*
 * Connects a Solr cloud client through the test ZooKeeper. It checks that the system_messages
 * collection exists after startup and that its solrconfig.xml uses the managed schema factory.
 */
package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.junit.Test;

public class StartupTest {

  @Test
  public void messageCollectionIsCreatedWithTheSchemaApiAtStart() throws Exception {
    TestServers s = TestServers.get();
    // try-with-resources closes the client; connect() loads the cluster state from ZooKeeper
    // before it is read below.
    try (CloudSolrClient solr = new CloudSolrClient(s.zk.getConnectString())) {
      solr.connect();
      assertTrue(solr.getZkStateReader().getClusterState().hasCollection("system_messages"));
      // Reads solrconfig.xml straight from the collection's config node; the final true retries
      // the read if the connection is lost.
      byte[] config = solr.getZkStateReader().getZkClient().getData("/configs/system_messages/solrconfig.xml", null, null, true);
      assertTrue(new String(config, StandardCharsets.UTF_8).contains("ManagedIndexSchemaFactory"));
      // the reload turned schema.xml into the managed schema
      assertNotNull(solr.getZkStateReader().getZkClient().exists("/configs/system_messages/managed-schema", true));
    }
  }
}
