/*
 * Checks that a pipeline holding different kinds of stage config, including a StageRef, serializes
 * to JSON with each stage's type name and reads back equal.
 */
package com.ixsadex.apollo.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.pipeline.query.config.SearchFieldsConfig;
import com.ixsadex.apollo.pipeline.query.config.SolrQueryStageConfig;

import java.util.Arrays;
import java.util.Collections;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class PipelineJsonTest {

  @Test
  public void pipelineWithStageConfigsRoundTripsAsJson() throws Exception {
    ObjectMapper mapper = ObjectMapperFactory.create();
    Pipeline pipeline = new Pipeline("p1", Arrays.<StageConfig>asList(
        new SolrQueryStageConfig("q1", Arrays.asList("/select"), "GET"),
        new SearchFieldsConfig("f1", 10, 0, null, null, Arrays.asList("id"), null),
        new StageRef("shared", Collections.<String, Object>emptyMap(), false, null)));
    String json = mapper.writeValueAsString(pipeline);
    // The JSON carries the stage type name, which lets reading it back pick the right StageConfig
    // subclass.
    assertTrue(json, json.contains("\"solr-query\""));

    Pipeline back = mapper.readValue(json, Pipeline.class);
    assertEquals("p1", back.id.get());
    // This needs value equality on every stage config class, and the order of the list is kept as
    // well.
    assertEquals(pipeline.getStages(), back.getStages());
    assertTrue(back.getStages().get(2) instanceof StageRef);
  }
}
