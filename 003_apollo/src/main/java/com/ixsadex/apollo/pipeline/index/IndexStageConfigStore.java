/*
 * Stores index stage configs under /index-stages inside the Curator namespace. Each node is named
 * by stage id, and the data is read and written as JSON through the injected ObjectMapper.
 */
package com.ixsadex.apollo.pipeline.index;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The index stage configs, kept in ZooKeeper under /index-stages by stage id.
 */
@Singleton
public class IndexStageConfigStore extends ItemStore<StageConfig> {
  public static final String PATH = "/index-stages";

  @Inject
  public IndexStageConfigStore(CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
    // The reader and writer are both declared for StageConfig, the common base class of the stage
    // configs.
    super(curator, metrics, PATH, ItemReaders.newJacksonReader(mapper, StageConfig.class), ItemWriters.newJacksonWriter(mapper, StageConfig.class));
  }
}
