/*
 * Defines media record storage on top of the connection settings: write or delete a record by
 * object-id hash, look one up by object or content hash, and fetch ids by a last-update timestamp.
 */
package com.melralix.common.db;

import com.melralix.common.mediaservice.MediaRecord;

public interface MediaServiceCoordinator extends DbAdapter {
    public void updateRecord(MediaRecord record) throws DbException;
    public void deleteRecord(String hashOfObjectToDelete) throws DbException;
    public MediaRecord getRecord(String hashOfObjectToFind) throws DbException;
    public MediaRecord getContentRecord(String hashOfContentToFind) throws DbException;
    public String[] getUpdates(long timestampOfLastUpdate) throws DbException;
    
}
