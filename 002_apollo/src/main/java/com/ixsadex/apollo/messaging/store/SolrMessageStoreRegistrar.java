/*
 * Makes sure the message collection exists: init, marked @WhenReady, looks up the configured
 * collection and, if it is absent, creates it on the configured search cluster, then enables the
 * schema API and reloads it. A collection that already exists is left in place, and a mismatch
 * between its cluster and the configured one is only logged. Lookup and creation failures are
 * logged rather than thrown, so init returns normally without the collection.
 */
package com.ixsadex.apollo.messaging.store;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.CollectionManager;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@AutoBindSingleton
public class SolrMessageStoreRegistrar {
  private static transient Logger log = LoggerFactory.getLogger(SolrMessageStoreRegistrar.class);
  private final CollectionManager collectionMgr;
  private final SolrMessageStoreConfiguration config;
  private final ConfigurationComponent configurationComp;
  private final CollectionComponent collectionComponent;
  private final SearchClusterComponent searchClusterComponent;

  @Inject
  public SolrMessageStoreRegistrar(CollectionManager collectionMgr,
                                SolrMessageStoreConfiguration config,
                                ConfigurationComponent configurationComp,
                                CollectionComponent collectionComponent,
                                SearchClusterComponent searchClusterComponent) {
    this.collectionMgr = collectionMgr;
    this.config = config;
    this.configurationComp = configurationComp;
    this.collectionComponent = collectionComponent;
    this.searchClusterComponent = searchClusterComponent;
  }

  @WhenReady
  public void init(SearchClusterComponent searchClusterComp) {
    String collectionName = config.collectionName.get();
    // Reads "clusterName" from the com.ixsadex.apollo.blobs subset, falling back to "default".
    String searchClusterName = ConfigurationComponent.getPropertyFromConfigurations("clusterName", "default",
            new Configuration[]{configurationComp.getConfiguration().subset("com.ixsadex.apollo.blobs")});

    // Starting from absent means an IOException during the lookup is treated as a missing
    // collection, so creation is attempted.
    Optional<Collection> coll = Optional.absent();
    try {
      coll = collectionComponent.getCollection(collectionName);
    } catch (IOException e) {
      log.error("Error while trying to verify collection '" + collectionName + "'");
    }

    if (!coll.isPresent()) {
      try {
        // The new record ties the collection to the configured search cluster name.
        Collection collection = new Collection(collectionName, new Date(), searchClusterName, -1, null);
        collectionMgr.createCollection(collection, false);
        // enable the schema API
        SolrCloudClient solrClient = (SolrCloudClient)searchClusterComponent.getSolrClientForCollection(collectionName);
        solrClient.getZkConfManager().enableSchemaApi(collectionName);
        // must reload after enabling the schema API
        solrClient.reloadCollection(collectionName);
        // and reload again so the collection starts with the new schema
        solrClient.reloadCollection(collectionName);

      } catch(Exception|RESTError exception){
        // Catching Exception and RESTError together keeps any failure during creation or reload
        // from escaping init.
        log.error("Error while creating file store collection '"+collectionName+"': ", exception);
        return;
      }
    }
    else if (coll.isPresent() && coll.get().searchClusterId != null && searchClusterName != null) {
      // verify the collection is on the expected search cluster
      if (!coll.get().searchClusterId.equals(searchClusterName)) {
        // This only warns; a collection with no recorded cluster id is not checked at all.
        log.warn("File store collection '"+collectionName+"'"+
          " is supposed to be on search cluster '"+searchClusterName+"'"+
          " but it is on '"+coll.get().searchClusterId+"'. Collection moving is not yet "+
          "implemented; delete the collection via the collection API and recreate.");
      }
    }
  }
}
