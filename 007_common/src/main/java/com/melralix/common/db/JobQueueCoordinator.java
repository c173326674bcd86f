/*
 * Defines job-queue operations on top of the connection settings: add a batch of jobs, fetch the
 * next job for a processor, and change a job's status.
 */
package com.melralix.common.db;

import com.melralix.common.jobqueue.JobRecord;

public interface JobQueueCoordinator extends DbAdapter {
    public void addJobs(JobRecord[] jobData) throws DbException;
    public JobRecord getNextJob(String pipeline, String processorId) throws DbException;
    public void updateWipJob(String sourceObjectHash, JobRecord.JobStatus status) throws DbException;
}
