package com.ixsadex.apollo.service.stateful;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Makes the ZooKeeper stores of stateful jobs: one node per job id under /stateful/NAME, whose
 * value names the service instance that runs the job.
 */
@Singleton
public class StatefulJobStoreFactory {
  public static final String ROOT = "/stateful/";

  private final CuratorComponent curator;
  private final MetricRegistry metrics;
  private final ObjectMapper mapper;

  @Inject
  public StatefulJobStoreFactory(CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
    this.curator = curator;
    this.metrics = metrics;
    this.mapper = mapper;
  }

  /**
   * The store of the named job kind; with create, its node is made if missing.
   */
  public ItemStore<String> createJobStore(String name, boolean create) throws Exception {
    ItemStore<String> store = new ItemStore<>(curator, metrics, ROOT + name,
        ItemReaders.newJacksonReader(mapper, String.class), ItemWriters.newJacksonWriter(mapper, String.class));
    if (create) {
      try {
        store.init(curator);
      } catch (RESTError e) {
        throw new Exception(e.getMessage(), e);
      }
    }
    return store;
  }
}
