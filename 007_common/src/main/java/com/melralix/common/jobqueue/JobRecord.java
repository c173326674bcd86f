package com.melralix.common.jobqueue;

import org.apache.commons.codec.digest.DigestUtils;

public class JobRecord {

    public static enum JobAction {
        ADD, //adding or replacing an object
        DELETE //removing an object
    }
    
    public static enum JobStatus {
        NEW, //newly created
        INPROCESS, //a worker has taken the job but not yet responded complete or failed
        SUCCESS, //a worker has taken the job and marked it as completed successfully
        FAILED //a worker has taken the job and marked it as failed
    }
    
    /**
     * New jobs start at priority 5 with status NEW.
     */
    public int priority = 5;
    public JobStatus status = JobStatus.NEW;
    public final String objectIdHash;
    public final String objectId;
    public JobAction action; //add/delete
    public String metadata;
    public String pipeline;
    
    public JobRecord(String objectId, JobAction jobAction, String metadata, String pipeline) {
        this.objectId = objectId;
        // The hash is fixed at construction from the final objectId, so the two cannot drift
        // apart.
        this.objectIdHash = hashObjectId(objectId);
        this.action = jobAction;
        this.metadata = metadata;
        this.pipeline = pipeline;
    }

    /**
     * Lowercases before hashing, so IDs differing only in case map to the same hash. A null ID
     * throws NullPointerException.
     */
    public static String hashObjectId(String objectId){
        return DigestUtils.md5Hex(objectId.toLowerCase());
    }
}
