/*
 * Contract for one processing stage run on a JobInfo: configuration accessors, a processed status
 * that lets earlier results be reused, a processing-status bitmask, parameter lookup, and per-run
 * error and output text.
 */
package com.melralix.processor.service;

import com.melralix.common.conf.ParamConfig;
import com.melralix.processor.domain.JobInfo;

public interface StageProcessor {

    String getName();

    long getMaxProcessWaiting();

    boolean isUseTempInputDirectory();

    ProcessedStatus getProccessedStatus();

    void setProcessedStatus(ProcessedStatus processedStatus);

    int getProcessingStatus();

    int updateProcessingStatus(JobInfo job);

    void process(JobInfo job);

    String[] getParamContents(ParamConfig.ParamType type, int existingType, int processingStatus);

    String getError();

    void setError(String error);

    String getOutputString();

    void setOutputString(String outputString);

    /**
     * UNSPECIFIED is the initial value in StageProcessorBase.
     */
    public static enum ProcessedStatus {
        ISPROCESSED, NOTPROCESSED, UNSPECIFIED
    }
}
