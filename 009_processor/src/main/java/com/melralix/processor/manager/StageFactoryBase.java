package com.melralix.processor.manager;

import com.melralix.common.conf.StagePipeline;
import com.melralix.common.conf.StageProcessorConfig;
import com.melralix.processor.service.ExternalStageProcessor;
import com.melralix.processor.service.StageProcessor;
import com.melralix.processor.service.XmlCombineStageProcessor;
import com.melralix.processor.service.XsltStageProcessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Stage Process base factory. Only implements one method getStageProcessors.
 *  
 *
 */
public class StageFactoryBase implements StageFactory {
    private final Config _config;
    /**
     * @param config -- set config
     */
    public StageFactoryBase(Config config) {
        _config = config;
    }
    /**
    * To create StageProcessors by reading the configuration.
    * @param pipelineName -- name of the pipeline
    * @return a list of StageProcessor objects *.
    */
    public List<StageProcessor> getStageProcessors(String pipelineName) {
        // Returns null for an unknown pipeline or one without stages; otherwise returns a list in
        // pipeline order, which may be empty.
        StagePipeline pipeline = _config.getStagePipeline(pipelineName);
        if (pipeline == null) {
            return null;
        }

        String[] stageNames = pipeline.stages;
        if (stageNames == null) {
            return null;
        }

        List<StageProcessor> stageProcessors = new ArrayList<StageProcessor>();
        for (String stageName : stageNames) {
            //
            // Instantiate stage processor handlers
            //
            StageProcessorConfig stageConfig = _config.getStageProcessorConfig(stageName);
            // A stage with no configuration is logged and skipped, so the list can be shorter than
            // the pipeline.
            if (stageConfig == null) {
                // Logged under the calling thread's name, which goes to a per-thread file when
                // JobArranger created one for that name.
                Logger logger = Logger.getLogger("melralix.processor." + Thread.currentThread().getName());
                logger.error("Could not find Stage Processor configuration for " + stageName);
                continue;
            }

            StageProcessor stageProcessor = createStageProcessor(stageConfig);
            if (stageProcessor != null) {
                stageProcessors.add(stageProcessor);
            }
        }

        return stageProcessors;
    }
    /**
    * @param stageConfig -- stage processor configuration
    * @return StageProcessor -- the stage processor for the configured type, or null if the type is not supported.
    */
    private StageProcessor createStageProcessor(StageProcessorConfig stageConfig) {
        StageProcessor stageProcessor = null;
        // The type must not be null and is matched case-insensitively. An unsupported type is
        // logged and yields null, which the caller drops.
        String type = stageConfig.getType();
        if (type.equalsIgnoreCase("ExternalProgramProcessor")) {
            stageProcessor = new ExternalStageProcessor(stageConfig);
        }
        else if (type.equalsIgnoreCase("XSLTTransformer")) {
            stageProcessor = new XsltStageProcessor(stageConfig);
        }
        else if (type.equalsIgnoreCase("XmlCombinator")) {
            stageProcessor = new XmlCombineStageProcessor(stageConfig);
        }
        else {
            Logger logger = Logger.getLogger("melralix.processor." + Thread.currentThread().getName());
            logger.error("The Stage Processor '" + type + "' type is not supported yet.");
        }
        return stageProcessor;
    }
}
