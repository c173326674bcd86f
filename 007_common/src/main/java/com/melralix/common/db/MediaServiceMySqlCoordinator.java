/*
 * Stores media records in MySQL through stored procedures, reusing the shared connection from
 * MySqlAdapter. Array fields (thumbnail, preview and metadata filenames, and security tokens) are
 * joined into one string with the adapter's separator on write. readRecord and splitArray split
 * them back on read, so both sides must use the same separator. updateRecord stamps each write
 * with the current time in milliseconds, and getUpdates returns the ids that mediaUpdatedAfter
 * reports for a given time. Every SQL error is logged at fatal level and rethrown as DbException;
 * statements are closed by try-with-resources.
 */
package com.melralix.common.db;

import com.melralix.common.mediaservice.MediaRecord;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MediaServiceMySqlCoordinator extends MySqlAdapter implements MediaServiceCoordinator {
            
    public MediaServiceMySqlCoordinator() throws DbException {
        super();
    }

    @Override
    public void updateRecord(MediaRecord mediaRecord) throws DbException {
        Connection connection;
       
        try {
            connection = getConnection();
           
            try (CallableStatement cStmt = connection.prepareCall("{call mediaUpdate(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}")) {
 
            cStmt.setString("objectIdHash", mediaRecord.objectIdHash);
            cStmt.setString("objectId", mediaRecord.objectId);
            cStmt.setString("contentHash", mediaRecord.contentHash);
            // Example: filenames {"a.jpg","b.jpg"} are stored as "a.jpg|b.jpg". An entry must not
            // contain the separator if it is to read back unchanged.
            cStmt.setString("thumbnailFilenames", StringUtils.join(mediaRecord.thumbnailFilenames, _ARRAY_SEPARATOR));
            cStmt.setString("previewFilenames", StringUtils.join(mediaRecord.previewFilenames, _ARRAY_SEPARATOR));
            cStmt.setString("metadataFilenames", StringUtils.join(mediaRecord.metadataFilenames, _ARRAY_SEPARATOR));
            cStmt.setString("securityTokens", StringUtils.join(mediaRecord.securityTokens, MySqlAdapter._ARRAY_SEPARATOR));
            cStmt.setBoolean("isPublic", mediaRecord.isPublic);
            cStmt.setBoolean("postProcess", mediaRecord.shouldPostProcess);
            cStmt.setLong("lastUpdated", System.currentTimeMillis());

            cStmt.executeUpdate();
            }
        } catch (SQLException ex) {
            Logger.getLogger(MediaServiceMySqlCoordinator.class.getName()).fatal(ex);
            throw new DbException(ex);
        }               
    }
    
    @Override
    public void deleteRecord(String objectIdHash) throws DbException {
        Connection connection;

        try {
            connection = getConnection();

            try (CallableStatement cStmt = connection.prepareCall("{call mediaDelete(?)}")) {

            cStmt.setString("objectIdHash", objectIdHash);
            cStmt.executeUpdate();
            }
        } catch (SQLException ex) {
            Logger.getLogger(MediaServiceMySqlCoordinator.class.getName()).fatal(ex);
            throw new DbException(ex);
        }
    }
    
    @Override
    public MediaRecord getRecord(String objectIdHash) throws DbException {
        MediaRecord returnRecord = null;
        Connection connection;

        try {
            connection = getConnection();

            try (CallableStatement cStmt = connection.prepareCall("{call mediaLookup(?)}")) {
            cStmt.setString("objectIdHash", objectIdHash);
            
            ResultSet recordSet = cStmt.executeQuery();
            
            if(recordSet.next())
                returnRecord = readRecord(recordSet);
            }
        } catch (SQLException ex) {
            Logger.getLogger(MediaServiceMySqlCoordinator.class.getName()).fatal(ex);
            throw new DbException(ex);
        }

        return returnRecord;
    }
    
    @Override
    public MediaRecord getContentRecord(String contentHash) throws DbException {
        MediaRecord returnRecord = null;
        Connection connection;

        try {
            connection = getConnection();

            try (CallableStatement cStmt = connection.prepareCall("{call mediaContentLookup(?)}")) {
            cStmt.setString("contentHash", contentHash);
            
            ResultSet recordSet = cStmt.executeQuery();
            
            if(recordSet.next())
                returnRecord = readRecord(recordSet);
            }
        } catch (SQLException ex) {
            Logger.getLogger(MediaServiceMySqlCoordinator.class.getName()).fatal(ex);
            throw new DbException(ex);
        }

        return returnRecord;
    }
    @Override
    public String[] getUpdates(long lastUpdate) throws DbException {
        ArrayList<String> updatedIdsArray = new ArrayList<>();
        Connection connection;
        try {
            connection = getConnection();
            
            try (CallableStatement cStmt = connection.prepareCall("{call mediaUpdatedAfter(?)}")) {
            cStmt.setLong("lastTime", lastUpdate);
            ResultSet updatedIdsSet = cStmt.executeQuery();
            
             while(updatedIdsSet.next()){
                String id = updatedIdsSet.getString(1);
                updatedIdsArray.add(id);
            }  
            }
        } catch (SQLException ex) {
            Logger.getLogger(MediaServiceMySqlCoordinator.class.getName()).fatal(ex);
            throw new DbException(ex);
        }
        return updatedIdsArray.toArray(new String[updatedIdsArray.size()]);
    }

    /**
     * Decodes the row the caller has already moved to with next(); each array column goes back
     * through splitArray.
     */
    private MediaRecord readRecord(ResultSet recordResultSet) throws SQLException {
        return new MediaRecord(recordResultSet.getString("objectId"),
                recordResultSet.getString("contentHash"),
                splitArray(recordResultSet.getString("thumbnailFilenames")),
                splitArray(recordResultSet.getString("previewFilenames")),
                splitArray(recordResultSet.getString("metadataFilenames")),
                splitArray(recordResultSet.getString("securityTokens")),
                recordResultSet.getBoolean("isPublic"),
                recordResultSet.getBoolean("postProcess"),
                recordResultSet.getLong("lastUpdated"));
    }
    
    private String[] splitArray(String arrayString) {
        // A blank or whitespace-only column yields an empty array. Calling split on "" would
        // instead return one empty string.
        if(arrayString.trim().isEmpty())
            return new String[0];
        
        // The separator is escaped because split takes a regex and a bare | means alternation. For
        // example, "a.jpg|b.jpg" splits into two names, and split drops trailing empty entries.
        return arrayString.split("\\" + _ARRAY_SEPARATOR);
    }
}
