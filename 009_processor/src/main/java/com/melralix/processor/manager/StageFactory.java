package com.melralix.processor.manager;

import com.melralix.processor.service.StageProcessor;

import java.util.List;

/**
 * Stage factory interface.
 * Only a single method (getStageProcessors) to get a list of stage processor.
 *
 */
public interface StageFactory {
    /**
     * Builds the stage processors for the named pipeline.
     */
    List<StageProcessor> getStageProcessors(String pipelineName);
}
