/*
 * Wraps a MySQL job coordinator so callers can enqueue JobRecords, claim the next job for a
 * processor, and change the status of a job in progress. The constructor sets the coordinator's
 * server, user and password from ComponentConfiguration; the other methods rely on that setup.
 * Each operation passes its call to the coordinator, logs any DbException with log4j, and rethrows
 * it, so callers still see the failure. Jobs are matched by the MD5 hex of the lower-cased object
 * id, not by the raw id.
 */
package com.melralix.common.jobqueue;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.db.DbException;
import com.melralix.common.db.JobQueueCoordinator;
import com.melralix.common.db.JobQueueMySqlCoordinator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class JobQueue {
    ComponentConfiguration componentConfig;
    JobQueueCoordinator jobQueueCoordinator;
    
    public JobQueue(ComponentConfiguration componentConfig) throws DbException{
        this.componentConfig = componentConfig;
        this.jobQueueCoordinator = new JobQueueMySqlCoordinator();
        jobQueueCoordinator.setDbServer("jdbc:" + componentConfig.getDatabaseServer());
        jobQueueCoordinator.setDbUser(componentConfig.getDatabaseUser());
        jobQueueCoordinator.setDbPassword(componentConfig.getDatabasePassword());
    }
    
    public void pushJobs(JobRecord[] jobsToAdd) throws DbException{
        try {
            jobQueueCoordinator.addJobs(jobsToAdd);
        } catch (DbException ex) {
            Logger.getLogger(JobQueue.class.getName()).error(ex);
            throw ex;
        }
    }
    
    public void pushJob(JobRecord jobToAdd) throws DbException{
        try {
            // A single job is wrapped in a one-element array so it goes through the same
            // coordinator call as a batch.
            jobQueueCoordinator.addJobs(new JobRecord[]{jobToAdd});
        } catch (DbException ex) {
            Logger.getLogger(JobQueue.class.getName()).error(ex);
            throw ex;
        }
    }
    
    public JobRecord getNextJob(String processorId, String[] pipelinesSupported) throws DbException{
        // Pipeline names are sent as one comma-joined string, so {"a","b"} becomes "a,b"; an empty
        // array gives "" and a null array gives null.
        String pipelinesList = StringUtils.join(pipelinesSupported, ",");

        JobRecord nextJob = null;
        try {
            nextJob = jobQueueCoordinator.getNextJob(pipelinesList, processorId);
        } catch (DbException ex) {
            Logger.getLogger(JobQueue.class.getName()).error(ex);
            throw ex;
        }
        
        return nextJob;
    }
    
    public void updateWipJob(String objectId, JobRecord.JobStatus newState) throws DbException{
        // The same hashing as JobRecord is used, so "Doc1" and "doc1" reach the same job; a null
        // objectId throws NullPointerException before the database is touched.
        String objectIdHash = JobRecord.hashObjectId(objectId);
        
        try {
            jobQueueCoordinator.updateWipJob(objectIdHash, newState);
        } catch (DbException ex) {
            Logger.getLogger(JobQueue.class.getName()).error(ex);
            throw ex;
        }
    }
}
