/*
 * Contract for one pipeline step: init sets it up, and process takes one message with its typed
 * config plus a collector for output and a callback for status.
 */
package com.ixsadex.apollo.pipeline;

/**
 * An individual step in a Pipeline
 */
public interface Stage<M, E extends PipelineExchange<M>, SC extends StageConfig> {


    String getPipelineType();

    Class<SC> getStageConfigClass();

    void init() throws Exception;

    void process(M document, PipelineContext context, SC stageConfig, PipelineCollector<M> collector, StageCallback<M> callback) throws Exception;


}
