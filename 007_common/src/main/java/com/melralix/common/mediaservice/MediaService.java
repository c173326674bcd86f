/*
 * Keeps the files of each media object in its own folder on disk, with a database record through a
 * MySQL coordinator listing which stored names are thumbnails, previews and metadata. The folder
 * comes from the MD5 hash of the lower-cased object id, split into nested folders under the
 * configured repository root. storeFiles copies files and then writes the record; the getters read
 * the record and then resolve its names to File objects in that folder; copyEquivalentData copies
 * another object's files that share the same content hash. Only storeFiles rethrows DbException;
 * the other public methods log it and return an empty array, null or nothing.
 */
package com.melralix.common.mediaservice;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.db.DbException;
import com.melralix.common.db.MediaServiceCoordinator;
import com.melralix.common.db.MediaServiceMySqlCoordinator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import org.apache.log4j.Logger;

public class MediaService {
    ComponentConfiguration componentConfig;
    MediaServiceCoordinator mediaServiceCoordinator;
    public MediaService(ComponentConfiguration componentConfig) throws DbException{
        this.componentConfig = componentConfig;
        this.mediaServiceCoordinator = new MediaServiceMySqlCoordinator();
        mediaServiceCoordinator.setDbServer("jdbc:" + componentConfig.getDatabaseServer());
        mediaServiceCoordinator.setDbUser(componentConfig.getDatabaseUser());
        mediaServiceCoordinator.setDbPassword(componentConfig.getDatabasePassword());
    }
    
    /**
     * The shouldReIndex argument is stored as the record's shouldPostProcess flag. The name arrays
     * are saved as given and are not checked against filesToStore.
     */
    public void storeFiles(String objectId, String contentHash, File[] filesToStore,
            String[] thumbnailFilenames, String[] previewFilenames, String[] metadataFilenames,
            String[] securityTokens, boolean isPublic, boolean clearExistingFiles, boolean shouldReIndex) throws DbException{
        MediaRecord mr = new MediaRecord(objectId, contentHash, thumbnailFilenames, previewFilenames,
            metadataFilenames, securityTokens, isPublic, shouldReIndex);
        
        URI folderUri = getFolderPath(mr.objectIdHash);
        
        //Create or clear the folder to put the new files in
        File folder = new File(folderUri);
        // A new folder is created with its parents; an existing one is emptied only when
        // clearExistingFiles is set, otherwise files with the same names are overwritten and the
        // others stay.
        if (!folder.exists()){
            folder.mkdirs();
        } else {
            if (clearExistingFiles){
                clearObjectStore(objectId);
            }
        }
        
        //Copy the files in to the new store
        for (File sourceFile : filesToStore){
            try {
                // The folder URI ends with "/", so appending the name gives a child path; a name
                // that is not valid in a URI makes URI.create throw IllegalArgumentException.
                File destinationFile = new File(URI.create(folderUri.toString() + sourceFile.getName()));
                // copyFile returns false on any IOException, including a source or destination
                // that cannot be opened; the exception then stops the loop before the record is
                // written, and the files copied so far stay on disk.
                if (!copyFile(sourceFile, destinationFile)){
                    throw new IllegalStateException("Could not store file " + sourceFile.getName());
                }
            } catch (FileNotFoundException ex) {
                Logger.getLogger(MediaService.class.getName()).error(ex);
            }
        }
        
        //Update the db
        try {
            // The record is written only after every file has been copied.
            mediaServiceCoordinator.updateRecord(mr);
        } catch (DbException ex) {
            Logger.getLogger(MediaService.class.getName()).error(ex);
            throw ex;
        }
    }
    
    public String[] getObjectIdsUpdatedAfter(long updateTime){
        String[] returnObjectArray = new String[0];
        try {
            // On a database error the empty array is returned, which looks the same as having no
            // updates.
            returnObjectArray = mediaServiceCoordinator.getUpdates(updateTime);
        } catch (DbException ex) {
            Logger.getLogger(MediaService.class.getName()).error(ex);
        }
        return returnObjectArray;
    }
    
    public void clearObjectStore(String objectId){
        URI folderUri = getFolderPath(MediaRecord.hashObjectId(objectId));
        File folder = new File(folderUri);
        // listFiles gives null when the folder is missing or is not a directory.
        File[] files = folder.listFiles();
        //Nothing to clear when the folder does not exist
        if (files == null){
            return;
        }
        for (final File file : files) {
            // Subfolders are left in place, and the result of delete is not checked.
            if (file.isFile()){
                file.delete();
            }
        }
    }
    
    public String[] getFileList(String objectId){
        ArrayList<String> fileListArray = new ArrayList<>();
        
        try {
            String objectIdHash = MediaRecord.hashObjectId(objectId);
            MediaRecord mr = mediaServiceCoordinator.getRecord(objectIdHash);
            if (mr != null){
                // Names come back in the order thumbnails, previews, metadata, as bare names
                // rather than paths; an unknown id or a database error gives an empty array.
                fileListArray.addAll(Arrays.asList(mr.thumbnailFilenames));
                fileListArray.addAll(Arrays.asList(mr.previewFilenames));
                fileListArray.addAll(Arrays.asList(mr.metadataFilenames));
            }
        } catch (DbException ex) {
            Logger.getLogger(MediaService.class.getName()).error(ex);
        }
        
         return fileListArray.toArray(new String[fileListArray.size()]);
    }
    
    public void deleteRecord(String objectId){
        try {
            // Files are removed before the record, so if the database delete fails the files are
            // already gone; the folder itself stays.
            clearObjectStore(objectId);
            String objectIdHash = MediaRecord.hashObjectId(objectId);
            mediaServiceCoordinator.deleteRecord(objectIdHash);
        } catch (DbException ex) {
            Logger.getLogger(MediaService.class.getName()).error(ex);
        }
    }
    
    public MediaRecord getMediaRecord(String objectId){
        String objectIdHash = MediaRecord.hashObjectId(objectId);
        try {
            return mediaServiceCoordinator.getRecord(objectIdHash);
        } catch (DbException ex) {
            Logger.getLogger(MediaService.class.getName()).error(ex);
            // Callers get null both when the coordinator returns null and when the lookup fails.
            return null;
        }
    }
    
    /**
     * Uses the hash already on the record, with no database lookup; the returned files are not
     * checked for existence.
     */
    public File[] getThumbnailFiles(MediaRecord mr){
        ArrayList<File> thumbnailFilesList = new ArrayList<>();
        if (mr != null){
            URI rootFolderPath = getFolderPath(mr.objectIdHash);
            String[] thumbnailFilenames = mr.thumbnailFilenames;
            thumbnailFilesList = getFileObjects(rootFolderPath, thumbnailFilenames);
        }
        return thumbnailFilesList.toArray(new File[thumbnailFilesList.size()]);
    }
    
    public File[] getPreviewFiles(MediaRecord mr){
        ArrayList<File> previewFilesList = new ArrayList<>();
        if (mr != null){
            URI rootFolderPath = getFolderPath(mr.objectIdHash);
            String[] previewFilenames = mr.previewFilenames;
            previewFilesList = getFileObjects(rootFolderPath, previewFilenames);
        }
        return previewFilesList.toArray(new File[previewFilesList.size()]);
    }
    
    /**
     * Looks the record up first; an unknown id or a database error gives an empty array.
     */
    public File[] getThumbnailFiles(String objectId){
        ArrayList<File> thumbnailFilesList = new ArrayList<>();
        
        String objectIdHash = MediaRecord.hashObjectId(objectId);
        MediaRecord mr;
        try {
            mr = mediaServiceCoordinator.getRecord(objectIdHash);
            if (mr != null){
                URI rootFolderPath = getFolderPath(objectIdHash);
                String[] thumbnailFilenames = mr.thumbnailFilenames;
                thumbnailFilesList = getFileObjects(rootFolderPath, thumbnailFilenames);
            }
        } catch (DbException ex) {
            java.util.logging.Logger.getLogger(MediaService.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return thumbnailFilesList.toArray(new File[thumbnailFilesList.size()]);
    }
    
    public File[] getPreviewFiles(String objectId){
        ArrayList<File> previewFilesList = new ArrayList<>();
        
        String objectIdHash = MediaRecord.hashObjectId(objectId);
        MediaRecord mr;
        try {
            mr = mediaServiceCoordinator.getRecord(objectIdHash);
            if (mr != null){
                URI rootFolderPath = getFolderPath(objectIdHash);
                String[] previewFilenames = mr.previewFilenames;
                previewFilesList = getFileObjects(rootFolderPath, previewFilenames);
            }
        } catch (DbException ex) {
            java.util.logging.Logger.getLogger(MediaService.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return previewFilesList.toArray(new File[previewFilesList.size()]);
    }
    
    /**
     * Return the primary metadata file for the objectId, which is the
     * first metadata file, or null if there is none or it does not exist.
     * 
     * @param objectId
     * @return
     */
    public File getPrimaryMetadataFile(String objectId){
        String objectIdHash = MediaRecord.hashObjectId(objectId);
        File returnFile = null;
        
        try {
             MediaRecord mr = mediaServiceCoordinator.getRecord(objectIdHash);
             // The length check keeps index 0 from failing when the record has no metadata files.
             if (mr != null && mr.metadataFilenames.length > 0) {
                URI rootFolderPath = getFolderPath(objectIdHash);
                String primaryMetaName = mr.metadataFilenames[0];
                returnFile = getFileObject(rootFolderPath, primaryMetaName);

             }
         } catch (DbException ex) {
             java.util.logging.Logger.getLogger(MediaService.class.getName()).log(Level.SEVERE, null, ex);
         }

         // A record that names a file missing from disk also yields null.
         if (returnFile != null && returnFile.exists()){
             return returnFile;
         } else {
             return null;
         }
    }
    
    /**
     * Finds a record with the same content hash. If it already belongs to the target id (compared
     * ignoring case, to match the lower-cased hash), it is returned unchanged. Otherwise the
     * thumbnail, preview and metadata files are copied into the target's folder and a new record
     * is saved and returned.
     */
    public MediaRecord copyEquivalentData(String contentHash, String targetObjectId){
        MediaRecord recordToReturn = null;
        
        try {
            MediaRecord existingRecord = mediaServiceCoordinator.getContentRecord(contentHash);
            if (existingRecord != null){    
                //If referring to the same object, do nothing
                if (existingRecord.objectId.equalsIgnoreCase(targetObjectId)){
                    recordToReturn = existingRecord;
                } else { 
                    //Create a new media record
                    MediaRecord newRecord = new MediaRecord(targetObjectId, contentHash, existingRecord.shouldPostProcess);
                    
                    URI existingFolder = getFolderPath(existingRecord.objectIdHash);
                    URI targetFolder = getFolderPath(newRecord.objectIdHash);
                    
                    //Create the target folder structure
                    File targetFolderFile = new File(targetFolder);
                    if (!targetFolderFile.exists()){
                        targetFolderFile.mkdirs();
                    }
                    
                    //Copy the thumbnail files
                    ArrayList<String> newThumbnailFilenames = new ArrayList<>();
                    ArrayList<File> copySrcFiles = getFileObjects(existingFolder, existingRecord.thumbnailFilenames);
                    for (File thumbnailFile: copySrcFiles){
                        try {
                            File destinationFile = new File(URI.create(targetFolder.toString() + thumbnailFile.getName()));
                            // Only files that copied are listed; if one of three thumbnails fails,
                            // the new record lists two.
                            if (copyFile(thumbnailFile, destinationFile)){
                                newThumbnailFilenames.add(destinationFile.getName());
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(MediaService.class.getName()).error(ex);
                        } 
                    }
                    newRecord.thumbnailFilenames = newThumbnailFilenames.toArray(new String[newThumbnailFilenames.size()]);
                    
                    //Copy the preview files
                    ArrayList<String> newPreviewFilenames = new ArrayList<>();
                    copySrcFiles = getFileObjects(existingFolder, existingRecord.previewFilenames);
                    for (File previewFile: copySrcFiles){
                        try {
                            File destinationFile = new File(URI.create(targetFolder.toString() + previewFile.getName()));
                            if (copyFile(previewFile, destinationFile)){
                                newPreviewFilenames.add(destinationFile.getName());
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(MediaService.class.getName()).error(ex);
                        } 
                    }
                    newRecord.previewFilenames = newPreviewFilenames.toArray(new String[newPreviewFilenames.size()]);
                    
                    //Copy the metadata files
                    ArrayList<String> newMetadataFilenames = new ArrayList<>();
                    copySrcFiles = getFileObjects(existingFolder, existingRecord.metadataFilenames);
                    for (File metadataFile: copySrcFiles){
                        try {
                            File destinationFile = new File(URI.create(targetFolder.toString() + metadataFile.getName()));
                            if (copyFile(metadataFile, destinationFile)){
                                newMetadataFilenames.add(destinationFile.getName());
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(MediaService.class.getName()).error(ex);
                        } 
                    }
                    newRecord.metadataFilenames = newMetadataFilenames.toArray(new String[newMetadataFilenames.size()]);
                    
                    //Persist the new object
                    mediaServiceCoordinator.updateRecord(newRecord);
                    
                    recordToReturn = newRecord;
                }
                
            }
        } catch (DbException ex) {
            Logger.getLogger(MediaService.class.getName()).error(ex);
        }
        // Null when no record has this content hash or the database call fails.
        return recordToReturn;
    }
    
    private ArrayList<File> getFileObjects(URI rootFolder, String[] fileNames){
        ArrayList<File> returnFileList = new ArrayList<>();
        for (String fileName : fileNames){
            // Names are appended to the folder URI string as they stand.
            File newFile = new File(URI.create(rootFolder.toString() + fileName));
            returnFileList.add(newFile);
        }
        return returnFileList;
    }
    
    private File getFileObject(URI rootFolder, String fileName){
        return new File(URI.create(rootFolder.toString() + fileName));
    }
    
    /**
     * The root's string is used as a prefix directly, so it needs a trailing "/". For the hash
     * "0123456789abcdef0123456789abcdef" the result is root +
     * "01/23/45/67/89abcdef0123456789abcdef/".
     */
    private URI getFolderPath(String objectIdHash){
        StringBuilder sb = new StringBuilder(componentConfig.getMediaRepositoryRoot().toString());
        sb.append(objectIdHash.substring(0, 2)).append("/");
        sb.append(objectIdHash.substring(2, 4)).append("/");
        sb.append(objectIdHash.substring(4, 6)).append("/");
        sb.append(objectIdHash.substring(6, 8)).append("/");
        sb.append(objectIdHash.substring(8)).append("/");

        // new File(URI) accepts only an absolute "file:" URI, so the root must be one.
        return URI.create(sb.toString());
    }
    
    private boolean copyFile(File sourceFile, File destinationFile) throws FileNotFoundException{
        // Both streams are closed on exit; an open failure is a FileNotFoundException, which the
        // IOException catch also handles.
        try	(InputStream source = new FileInputStream(sourceFile);
             OutputStream output = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; an empty source yields an
            // empty destination and true.
            while ((length = source.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        }	
        catch(IOException ex){
            Logger.getLogger(MediaService.class.getName()).error(ex);
            return false;
        } 
        return true;
    }
}
