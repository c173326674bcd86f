package com.melralix.processor.domain;

import com.melralix.common.conf.ProcessorConfig;

import java.io.File;

/**
 * Holds information about a Melralix Processor instance.
 */
public class ProcessorInfo {
    
    public static final int PROCESS_ID_LEN = 64;

    private final String _procId;
    private final ProcessorConfig _processorConfig;
    private final String[] _pipelines;
    
    /**
     * Constructor.
     * 
     * @param procId Processor ID
     * @param processorConfig Processor configuration
     * @param pipelines Pipelines to be processed
     */
    public ProcessorInfo(String procId, ProcessorConfig processorConfig, String[] pipelines) {
        // The pipelines array is kept as given, and getPipelines returns that same array.
        _procId = procId;
        _processorConfig = processorConfig;
        _pipelines = pipelines;
    }

    //////////////////////////////////////////////////////////
    // Getters/Setters
    
    /**
     * Processor ID of this processor instance.
     * 
     * @return the _procId
     */
    public final String getProcessorId() {
        return _procId;
    }
    
    /**
     * @return the _pipelines
     */
    public final String[] getPipelines() {
        return _pipelines;
    }
    
    /**
     * Read from the configuration on each call rather than copied at construction.
     */
    public boolean isDeleteTempFiles() {
        return _processorConfig.isDeleteTempFiles();
    }

    public int getMaxThreads() {
        return _processorConfig.getMaxThreads();
    }
    
    /**
     * Configuration value by default is in seconds.  We convert it to milliseconds for
     * usage when needed.
     * 
     * @return the _pollingInterval
     */
    public final long getPollingInterval() {
        // Converts the configured seconds to milliseconds, e.g. 30 becomes 30000. The long literal
        // makes the product a long, so large values cannot overflow int.
        return _processorConfig.getPollingInterval() * 1000L;
    }

    public File getTempFilesBaseLocation() {
        return _processorConfig.getTempFilesBaseLocation();
    }
}
