package com.melralix.processor.domain;

import com.melralix.common.jobqueue.JobRecord;
import com.melralix.processor.service.StageProcessorBase;
import com.rendafen.util.io.FileHelper;
import com.rendafen.util.io.InvalidPathException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds information about a JobRecord as it is being processed.
 */
public class JobInfo {
    /**
     * Both names end with "/" so they can be joined directly with the object id hash path.
     * java.io.File also accepts "/" as a separator on Windows.
     */
    public static final String _TEMP_LOCATION_INPUT = "InputTemp/";
    public static final String _TEMP_LOCATION_OUTPUT = "OutputTemp/";
    
    // Job metadata specific attributes not in JobRecord
    public static final String METADATA_URL = "url";
    public static final String METADATA_FILENAME = "melralix:filename";
    public static final String METADATA_SECURITY = "security";
    public static final String METADATA_SECURITYSEECONTENT = "securitySeeContent";
    public static final String METADATA_STATUSNOTIFIED = "statusnotified";
    public static final String METADATA_ISPUBLIC = "ispublic";
    
    // JobRecord stored in the job queue
    private final JobRecord _jobRecord;
    
    // Input and output temporary directories
    private File _inputDir;
    private File _outputDir;
    
    // Whether JobInfo delete any temporary files that it created in the temporary directories
    private final boolean _isDeleteTempFiles;
    
    // Whether JobInfo uses a temporary directory for input instead of the working directory
    private boolean _isUseTempInputDirectory = false;
    
    // Security tokens if set in the job record and used for security check
    private String[] _securityTokens = null;
    
    // Files, thumbnails, previews, and metadata store in the file system to be saved to the database.
    private List<File> _filesToStore = new ArrayList<File>();
    private List<String> _thumbnailFilenames = new ArrayList<String>();
    private List<String> _previewFilenames = new ArrayList<String>();
    private List<String> _metadataFilenames = new ArrayList<String>();
    
    // Status of the stage processing result for this job
    private StageProcessorBase.StageProcessStatus _stageProcessStatus = StageProcessorBase.StageProcessStatus.START;
    
    // The current working path or file for input to next stage processor
    private File _workingFile = null;
    private File _workingDir = null;
    
    // MD5 hash of the source file
    private String _contentHash = "";
    
    // Whether the job status has been notified
    private boolean _isStatusNotified = false;
    
    // Whether the file is reused
    private boolean _isReused = false;
    
    // Whether the media is accessible publicly (without authentication)
    private boolean _isPublic = false;
    
    // List of status message for the job processing
    private List<String> _statusMessages = new ArrayList<String>();
    
    /**
     * The JobRecord is held by reference, so job status changes made through this class are seen
     * by every holder of the same record.
     */
    public JobInfo(JobRecord jobRecord, boolean isDeleteTempFiles) {
        _jobRecord = jobRecord;
        _isDeleteTempFiles = isDeleteTempFiles;
    }
    
    //////////////////////////////////////////////////////////
    // Public methods other than setters/getters

    public boolean isUseTempInputDirectory() {
        return _isUseTempInputDirectory;
    }

    /**
     * Must be set before createTempDirectories, which makes the input directory only when this is
     * true. It also switches getInputTempLocation between _inputDir and the working directory.
     */
    public void setUseTempInputDirectory(boolean isUseTempDirectory) {
        _isUseTempInputDirectory = isUseTempDirectory;
    }

    /**
     * Create temporary directories for handling JobInfo job.  The temporary directories will be created
     * in this format:<br/>
     * [tempLocation] + [_TEMP_LOCATION_INPUT] or [_TEMP_LOCATION_OUTPUT] + [generated path]
     * 
     * @param tempLocation Temporary file directory for processing
     */
    public void createTempDirectories(File tempLocation) {
        // Example: with objectIdHash "ab12" the output directory is tempLocation/OutputTemp/ab12/.
        // A field is left null if its directory cannot be made, so callers should check before
        // use.
        String suffixPath = generatePathFromObjectIdHash();
        if (_isUseTempInputDirectory) {
            _inputDir = generateDir(tempLocation, _TEMP_LOCATION_INPUT + suffixPath);
        }
        _outputDir = generateDir(tempLocation, _TEMP_LOCATION_OUTPUT + suffixPath);
    }
    
    //////////////////////////////////////////////////////////
    // Getters/Setters

    /**
     * @return the _jobRecord
     */
    public JobRecord getJobRecord() {
        return _jobRecord;
    }

    /**
     * Return JobRecord metadata field as String.
     * 
     * @return JobRecord metadata
     */
    public String getMetadata() {
        return _jobRecord.metadata;
    }
    
    /**
     * @return the _securityTokens
     */
    public String[] getSecurityTokens() {
        return _securityTokens;
    }

    /**
     * @param securityTokens the security tokens to set
     */
    public void setSecurityTokens(String[] securityTokens) {
        _securityTokens = securityTokens;
    }

    /**
     * @return the _isPublic
     */
    public boolean isPublic() {
        return _isPublic;
    }

    /**
     * @param isPublic the Ispublic to set
     */
    public void setPublic(boolean isPublic) {
        _isPublic = isPublic;
    }

    /**
     * Return an array of files generated by the processor files to be stored in the database.
     * 
     * @return List of files
     */
    public File[] getFilesToStore() {
        // Returns a new array on each call, so callers may change it without touching the stored
        // list.
        return _filesToStore.toArray(new File[_filesToStore.size()]);
    }
    
    /**
     * Add a new generated file to be stored to the database.  There won't be an duplicate from
     * the existing list.
     * 
     * @param file File need to be stored
     */
    public void addFileToStore(File file) {
        // Linear scan. Paths that differ only in letter case, such as /tmp/A.jpg and /tmp/a.jpg,
        // count as the same file, and only the first one added is kept.
        for (File existingFile : _filesToStore) {
            // Compare by absolute path, ignoring case
            if (existingFile.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) {
                return;
            }
        }
        
        _filesToStore.add(file);
    }

    /**
     * @return the _thumbnails
     */
    public List<String> getThumbnailFilenamesList() {
        // Returns the live list, so additions made through it skip the empty and duplicate checks
        // in addThumbnailFilename. The preview and metadata list getters behave the same way.
        return _thumbnailFilenames;
    }

    /**
     * @return the _previews
     */
    public List<String> getPreviewFilenamesList() {
        return _previewFilenames;
    }

    /**
     * @return the _metadata
     */
    public List<String> getMetadataFilenamesList() {
        return _metadataFilenames;
    }

    public boolean thumbnailExists(String thumbnailFilename) {
        return _thumbnailFilenames.contains(thumbnailFilename);
    }

    public String[] getThumbnailFilenames() {
        return _thumbnailFilenames.toArray(new String[_thumbnailFilenames.size()]);
    }

    /**
     * The array must not be null. Each entry goes through addThumbnailFilename, so empty names and
     * repeats are dropped.
     */
    public void addThumbnailFilenames(String[] filenames) {
        for (String filename: filenames) {
            addThumbnailFilename(filename);
        }
    }

    /**
     * Null or empty names are ignored, and each name is stored at most once. Names keep the order
     * in which they were first added.
     */
    public void addThumbnailFilename(String filename) {
        if (StringUtils.isEmpty(filename)) {
            return;
        }
        if (!_thumbnailFilenames.contains(filename)) {
            _thumbnailFilenames.add(filename);
        }
    }

    public void removeThumbnailFilenames(String[] filenames) {
        for (String filename: filenames) {
            removeThumbnailFilename(filename);
        }
    }

    /**
     * Null or empty names are ignored. Removing a name that is not present does nothing.
     */
    public void removeThumbnailFilename(String filename) {
        if (StringUtils.isEmpty(filename)) {
            return;
        }
        if (_thumbnailFilenames.contains(filename)) {
            _thumbnailFilenames.remove(filename);
        }
    }

    public boolean previewExists(String previewFilename) {
        return _previewFilenames.contains(previewFilename);
    }

    public String[] getPreviewFilenames() {
        return _previewFilenames.toArray(new String[_previewFilenames.size()]);
    }

    public void addPreviewFilenames(String[] filenames) {
        for (String filename: filenames) {
            addPreviewFilename(filename);
        }
    }

    /**
     * Same rules as addThumbnailFilename: empty names are skipped, there are no duplicates, and
     * first-added order is kept.
     */
    public void addPreviewFilename(String filename) {
        if (StringUtils.isEmpty(filename)) {
            return;
        }
        if (!_previewFilenames.contains(filename)) {
            _previewFilenames.add(filename);
        }
    }

    public void removePreviewFilenames(String[] filenames) {
        for (String filename: filenames) {
            removePreviewFilename(filename);
        }
    }

    public void removePreviewFilename(String filename) {
        if (StringUtils.isEmpty(filename)) {
            return;
        }
        if (_previewFilenames.contains(filename)) {
            _previewFilenames.remove(filename);
        }
    }

    public String[] getMetadataFilenames() {
        return _metadataFilenames.toArray(new String[_metadataFilenames.size()]);
    }

    public void addMetadataFilenames(String[] filenames) {
        for (String filename: filenames) {
            addMetadataFilename(filename);
        }
    }

    /**
     * Same rules as addThumbnailFilename: empty names are skipped, there are no duplicates, and
     * first-added order is kept.
     */
    public void addMetadataFilename(String filename) {
        if (StringUtils.isEmpty(filename)) {
            return;
        }
        if (!_metadataFilenames.contains(filename)) {
            _metadataFilenames.add(filename);
        }
    }

    public void removeMetadataFilenames(String[] filenames) {
        for (String filename: filenames) {
            removeMetadataFilename(filename);
        }
    }

    public void removeMetadataFilename(String filename) {
        if (StringUtils.isEmpty(filename)) {
            return;
        }
        if (_metadataFilenames.contains(filename)) {
            _metadataFilenames.remove(filename);
        }
    }

    /**
     * @return the _inputDir, or the working directory when no temporary input directory is used
     */
    public File getInputTempLocation() {
        // Falls back to the working file's directory, so initWorkingFile must have run whenever no
        // temporary input directory is used.
        return _isUseTempInputDirectory ? _inputDir : getWorkingDirectory();
    }
    
    /**
     * @return the _outputDir
     */
    public File getOutputTempLocation() {
        return _outputDir;
    }

    /**
     * @return the _isDeleteTempFiles
     */
    public boolean isDeleteTempFiles() {
        return _isDeleteTempFiles;
    }

    /**
     * @return the _stageProcessStatus
     */
    public StageProcessorBase.StageProcessStatus getStageProcessStatus() {
        return _stageProcessStatus;
    }

    /**
     * Method called to update the current processing step result as this job is being processed.
     * Based on the result, it also update the job status.  For FAILURE step result, whatever with
     * the job status, it will be marked as FAILED to be notified back to the sender.  For SUCCESS
     * and SKIP step results, the job status is set to INPROCESS unless it is already FAILED.
     * Other step results leave the job status unchanged.
     * 
     * @param stageProcessStatus the _stageProcessStatus to set
     */
    public void setStageProcessStatus(StageProcessorBase.StageProcessStatus stageProcessStatus) {
        // The step status is always recorded. FAILED is sticky: SUCCESS or SKIP never move a
        // failed job back to INPROCESS, while FAILURE always sets FAILED. START and any other step
        // status leave the job status as it is.
        _stageProcessStatus = stageProcessStatus;
        if (_stageProcessStatus == StageProcessorBase.StageProcessStatus.SUCCESS ||
            _stageProcessStatus == StageProcessorBase.StageProcessStatus.SKIP) {
            // Set the job status only if it hasn't been set to failed
            if (getJobStatus() != JobRecord.JobStatus.FAILED) {
                setJobStatus(JobRecord.JobStatus.INPROCESS);
            }
        } else if (_stageProcessStatus == StageProcessorBase.StageProcessStatus.FAILURE) {
            setJobStatus(JobRecord.JobStatus.FAILED);
        }
    }
    
    /**
     * Return the status of JobRecord.
     * 
     * @return the _status
     */
    public JobRecord.JobStatus getJobStatus() {
        return _jobRecord.status;
    }

    /**
     * Set the job status during processing.
     * 
     * @param status the _status to set
     */
    public void setJobStatus(JobRecord.JobStatus status) {
        _jobRecord.status = status;
    }
    
    /**
     * This refer to objectId in the JobRecord.
     * 
     * @return Object id for the job
     */
    public String getID() {
        return _jobRecord.objectId;
    }
    
    /**
     * @return the _jobRecord.action
     */
    public JobRecord.JobAction getAction() {
        return _jobRecord.action;
    }

    /**
     * Return JobRecord pipeline name.
     * 
     * @return the _pipeline
     */
    public String getPipeline() {
        return _jobRecord.pipeline;
    }

    /**
     * @return the _workingFile
     */
    public File getWorkingFile() {
        return _workingFile;
    }
    
    /**
     * @return the _workingDir
     */
    public File getWorkingDirectory() {
        // Computed once and cached, so a later initWorkingFile does not change it. _workingFile
        // must be set before the first call. Example: /data/in/a.pdf gives /data/in/ with the
        // trailing separator kept. A path with no separator is used whole.
        if (_workingDir == null) {
            String dir = _workingFile.getAbsolutePath();
            int idx = dir.lastIndexOf(File.separator);
            _workingDir = new File(idx != -1 ? dir.substring(0, idx + 1) : dir);
        }
        return _workingDir;
    }

    /**
     * @param workingFilePath the workingFile Path to set
     * @return The working file
     */
    public File initWorkingFile(String workingFilePath) {
        // Null or empty input returns null and leaves any earlier working file in place.
        if (StringUtils.isEmpty(workingFilePath)) {
            return null;
        }

        // Strip the "smb:" prefix
        if (workingFilePath.startsWith("smb:")) {
            workingFilePath = workingFilePath.substring(4);
        }
        _workingFile = new File(workingFilePath.replace("/", File.separator));
        return _workingFile;
    }

    /**
     * @return the _contentHash
     */
    public String getContentHash() {
        return _contentHash;
    }

    /**
     * Hash the content of the working file.
     * 
     * @return Return true for successful hashing
     * @throws FileNotFoundException
     * @throws IOException
     */
    public boolean hashContent() throws FileNotFoundException, IOException {
        // Returns false when no working file is set or the file does not exist. The hash then
        // keeps its previous value, which starts empty. Read errors propagate as IOException. A
        // successful result is 32 lowercase hex characters, and try-with-resources closes the
        // stream.
        if (_workingFile == null) {
            return false;
        } else if (_workingFile.exists()) {
            try (InputStream is = new FileInputStream(_workingFile)) {
                if (is != null) {
                    _contentHash = DigestUtils.md5Hex(is);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @return the isStatusNotified
     */
    public boolean isStatusNotified() {
        return _isStatusNotified;
    }

    /**
     * @param isStatusNotified the isStatusNotified to set
     */
    public void setStatusNotified(boolean isStatusNotified) {
        _isStatusNotified = isStatusNotified;
    }

    /**
     * @return the _isReused
     */
    public boolean isReused() {
        return _isReused;
    }

    /**
     * @param isReused the isReused to set
     */
    public void setReused(boolean isReused) {
        _isReused = isReused;
    }
    
    /**
     * Add status message for this job.
     * 
     * @param status the status message to set
     */
    public void addStatusNotification(String status) {
        // Null and repeated messages are stored as given.
        _statusMessages.add(status);
    }

    /**
     * Return list of status messages for this job if any.
     * 
     * @return the statusMessages
     */
    public String[] getStatusMessages() {
        // Returns null rather than an empty array when no message was added, so callers must check
        // for null.
        if (_statusMessages.isEmpty()) {
            return null;
        }
        return _statusMessages.toArray(new String[_statusMessages.size()]);
    }

    /**
     * The trailing separator lets the result be appended as a directory path in
     * createTempDirectories.
     */
    private String generatePathFromObjectIdHash() {
        return _jobRecord.objectIdHash + File.separator;
    }

    /**
     * Any failure to create the directory, including an invalid path, yields null instead of an
     * exception.
     */
    private File generateDir(File parent, String child) {
        File dir = new File(parent, child);
        try {
            return FileHelper.makeDirectory(dir) ? dir : null;
        } catch (InvalidPathException ex) {
            return null;
        }
    }
}
