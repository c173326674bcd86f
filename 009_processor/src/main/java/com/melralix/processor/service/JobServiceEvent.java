package com.melralix.processor.service;

import java.util.EventObject;

/**
 * Event fired by a job service; getSource() returns the JobService.
 */
public class JobServiceEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public JobServiceEvent(JobService source) {
        super(source);
    }
}
