/*
 * Stores index pipelines under /index-pipelines inside the Curator namespace. Each node is named
 * by pipeline id, and the data is read and written as JSON through the injected ObjectMapper.
 */
package com.ixsadex.apollo.pipeline.index;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The index pipelines, kept in ZooKeeper under /index-pipelines by pipeline id.
 */
@Singleton
public class IndexPipelineStore extends ItemStore<Pipeline> {
  public static final String PATH = "/index-pipelines";

  @Inject
  public IndexPipelineStore(CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
    // The reader and writer both bind to Pipeline, so every node holds one pipeline's JSON.
    super(curator, metrics, PATH, ItemReaders.newJacksonReader(mapper, Pipeline.class), ItemWriters.newJacksonWriter(mapper, Pipeline.class));
  }
}
