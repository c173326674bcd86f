/*
 * Calls each stage processor on the job in list order unless cancel was called earlier; the
 * volatile flag lets a cancel from any thread be seen by execute.
 */
package com.melralix.processor.service;

import com.melralix.processor.domain.JobInfo;

import java.util.List;

public class StagesExecutorBase implements StagesExecutor {

    private volatile boolean _isCancelled = false;

    public StagesExecutorBase() {

    }

    public void cancel() {

        _isCancelled = true;
    }

    public boolean isCancelled() {

        return (_isCancelled);
    }

    public void execute(JobInfo job, List<StageProcessor> stageProcessors) {

        if (isCancelled()) {
            return;
        }

        for (StageProcessor stageProcessor : stageProcessors) {
            stageProcessor.process(job);
        }
    }
}
