package com.melralix.processor.service;

import java.util.EventListener;

/**
 * Told when a job service has finished and leaves the pool.
 */
public interface JobServiceListener extends EventListener {
    void onRemoved(JobServiceEvent jobServiceEvent);
}
