/*
 * Implements the job queue on MySQL by calling stored procedures over the single connection that
 * MySqlAdapter keeps and reuses. addJobs sends every record as one batch of jobAdd calls.
 * getNextJob asks jobGetNext for one job that matches the given pipelines and processor.
 * updateWipJob passes a new state to jobUpdateWip. Job action and status enums travel as ordinal
 * numbers, so their declaration order must match what the database holds. SQL errors are rethrown
 * wrapped in DbException.
 */
package com.melralix.common.db;

import com.melralix.common.jobqueue.JobRecord;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JobQueueMySqlCoordinator extends MySqlAdapter implements JobQueueCoordinator {
    
        public JobQueueMySqlCoordinator() throws DbException {
            super();
    }
    
    @Override
    public void addJobs(JobRecord[] jobs) throws DbException {
            Connection connection;
        CallableStatement addJobsStatement = null;
        try {
            connection = this.getConnection();
            // Each jobAdd call takes seven parameters, bound by name once per job and then queued
            // with addBatch.
            addJobsStatement = connection.prepareCall("{call jobAdd(?,?,?,?,?,?,?)}");

            for(JobRecord jr : jobs) {
                addJobsStatement.setString("objectIdHash", jr.objectIdHash);
                // Enums are stored by ordinal, so reordering JobAction or JobStatus constants
                // changes what is written and how getNextJob decodes rows.
                addJobsStatement.setInt("jobAction", jr.action.ordinal());
                addJobsStatement.setInt("state", jr.status.ordinal());
                addJobsStatement.setInt("priority", jr.priority);
                addJobsStatement.setString("objectId", jr.objectId);                
                addJobsStatement.setString("metadata", jr.metadata);
                addJobsStatement.setString("pipeline", jr.pipeline);
                addJobsStatement.addBatch();
            }
            
            // All queued jobAdd calls run together in one round trip.
            addJobsStatement.executeBatch();
            // The finally block closes the statement again; a second close on a JDBC statement has
            // no effect.
            addJobsStatement.close();
        } catch (SQLException ex) {
            throw new DbException(ex);
        } finally {
            // Errors from this close are swallowed, so they cannot replace the DbException already
            // being thrown.
            if(addJobsStatement != null)
                try {
                    addJobsStatement.close();
            } catch (SQLException ex) {
            }
        }
    }

    @Override
    public JobRecord getNextJob(String supportedPipelinesString, String processorId) throws DbException {
        JobRecord returnRecord = null;
        Connection connection;
        CallableStatement getNextJobStatement = null;
        try {
            connection = this.getConnection();
            getNextJobStatement = connection.prepareCall("{call jobGetNext(?,?)}");

            getNextJobStatement.setString("supportedPipelines", supportedPipelinesString);
            getNextJobStatement.setString("procId", processorId);            
            ResultSet nextJobResult = getNextJobStatement.executeQuery();
            if(nextJobResult.next()) {
                // Ordinal decoding: a stored jobAction of 2 maps to the third JobAction constant,
                // and a value outside the enum's range throws ArrayIndexOutOfBoundsException,
                // which is not wrapped in DbException.
                returnRecord = new JobRecord(nextJobResult.getString("objectId"), JobRecord.JobAction.values()[nextJobResult.getInt("jobAction")], nextJobResult.getString("metadata"), nextJobResult.getString("pipeline"));
                // Status is set separately because the constructor used here takes no status.
                returnRecord.status = JobRecord.JobStatus.values()[nextJobResult.getInt("state")];
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
       } finally {
            if(getNextJobStatement != null)
                try {
                    getNextJobStatement.close();
            } catch (SQLException ex) {
            }
        }
        
        return returnRecord;
    }

    @Override
    public void updateWipJob(String objectIdHash, JobRecord.JobStatus newStatus) throws DbException {
        Connection connection;
        CallableStatement updateWipJobStatement = null;
        
        try {
            connection = this.getConnection();
            updateWipJobStatement = connection.prepareCall("{call jobUpdateWip(?,?)}");
            updateWipJobStatement.setString("objectIdHashToUpdate", objectIdHash);
            updateWipJobStatement.setInt("newState", newStatus.ordinal());
            updateWipJobStatement.executeUpdate();
            updateWipJobStatement.close();
        } catch (SQLException ex) {
            throw new DbException(ex);
        } finally {
            if(updateWipJobStatement != null)
                try {
                    updateWipJobStatement.close();
            } catch (SQLException ex) {
            }
        }
    }
}
