/*
 * Supplies the Solr collection name for stored messages from the configured property, defaulting
 * to system_messages; the store and the registrar read it through get().
 */
package com.ixsadex.apollo.messaging.store;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.netflix.governator.annotations.Configuration;

public class SolrMessageStoreConfiguration {

  @Configuration(
          documentation = "Solr Collection Name for Storing messages",
          value = "com.ixsadex.apollo.messaging.collectionName")
  public Supplier<String> collectionName = Suppliers.ofInstance("system_messages");


}
