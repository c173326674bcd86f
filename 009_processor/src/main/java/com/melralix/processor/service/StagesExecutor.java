/*
 * Runs a job through an ordered list of stage processors, with cancellation.
 */
package com.melralix.processor.service;

import com.melralix.processor.domain.JobInfo;

import java.util.List;

public interface StagesExecutor {

    void cancel();

    boolean isCancelled();

    void execute(JobInfo job, List<StageProcessor> stageProcessors);
}
