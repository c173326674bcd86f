package com.melralix.processor.manager;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.conf.DataSourceConfiguration;
import com.melralix.common.conf.FileType;
import com.melralix.common.conf.ProcessorConfig;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.common.conf.StagePipeline;
import com.melralix.common.conf.StageProcessorConfig;
import com.rendafen.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * This class read the config properties file to initialize mandatory configuration for
 * running the Melralix Processor.  It also check for other configured settings to ensure
 * all required values configured are setup properly and not blank.  
 */
public class Config implements Serializable {
    private static final long serialVersionUID = 5860246403169651483L;

    /**
     * In these MessageFormat patterns, {0} is the entry key or file name and {1} is the entry key.
     */
    private static final String ERR_NOENTRY = "There is no {0} entry. Please check the config.properties file!";
    private static final String ERR_NOREXIST = "File {0} not found. Please correct the {1} entry in the config.properties file!";
    private static final String ERR_EMPTYINVALIDENTRY = "The {0} entry is empty or invalid!";
    
    private static final String CONFIG_ENTRY_LOG4J = "file.log4j";
    private static final String CONFIG_ENTRY_COMPONENT = "file.component-config";
    private static final String CONFIG_ENTRY_CONNECTOR = "file.connector-config";
    private static final String CONFIG_PIPELINES = "pipelines";
    
    private static final String MYSQL_DRIVERTYPE_DEFAULT = "jdbc:";
    
    // Generic configuration file settings
    private ComponentConfiguration _componentConfig = null;
    private DataSourceConfiguration _dataSourceConfigs = null;
    private String[] _pipelineNames = null;
    
    /**
     * When empty, relative file names from config.properties resolve against the process's current
     * directory.
     */
    private String _rootPath = "";
    
    // Build revision read from the revision properties
    private String _buildRevision = "";
    
    // Various error messages when validating the configuration
    private String _error = "";
    
    //////////////////////////////////////////////////////////
    // Getters/Setters

    /**
     * @return the _rootPath
     */
    public String getRootPath() {
        return _rootPath;
    }

    /**
     * @param rootPath the rootPath to set
     */
    public void setRootPath(String rootPath) {
        _rootPath = rootPath;
    }

    /**
     * Return the error message set during configuration file validation.
     * 
     * @return the _error
     */
    public String getError() {
        return _error;
    }

    /**
     * Each call replaces the previous message, so only the last error is kept.
     */
    public void setError(String error) {
        _error = error;
    }
    
    /**
     * @return the buildRevision
     */
    public String getBuildRevision() {
        return _buildRevision;
    }

    /**
     * Read the build revision from the given properties stream.
     * 
     * @param revisionInput InputStream to the build properties
     * @return Return true for successful reading the revision
     */
    public boolean readRevision(InputStream revisionInput) {
        // A missing build.revision key leaves the revision null but still returns true.
        // Properties.load leaves the stream open for the caller to close.
        Properties props = new Properties();
        try {
            props.load(revisionInput);
            _buildRevision = props.getProperty("build.revision");
            return true;
        } catch (IOException ex) {
            setError(ex.getMessage());
            return false;
        }
    }

    //////////////////////////////////////////////////////////
    // Public methods other than setters/getters

    /**
     * Load the config file and validate all the settings.
     * 
     * @param configFile config file
     * @return Return true for successful loading of the configuration files and validation
     * @throws RuntimeException
     */
    public boolean loadConfig(String configFile) throws RuntimeException {
        Properties props = new Properties();
        boolean ret = true;
        try {
            // configFile is joined with _rootPath when one is set, so setRootPath must be called
            // first.
            InputStream configInput = new FileInputStream(
                    StringUtils.isNotEmpty(_rootPath)
                        ? new File(_rootPath, configFile) : new File(configFile));
            try {
                props.load(configInput);
            } finally {
                configInput.close();
            }

            // First load the log4j properties and configure the logger
            Properties logProps = null;
            // A missing log4j entry only marks the result false, and loading continues. This lets
            // the Logger still be initialised and the later checks still run, though their errors
            // may replace this message. logProps stays null in that case.
            String fn = props.getProperty(CONFIG_ENTRY_LOG4J);
            if (StringUtils.isEmpty(fn)) {
                setError(MessageFormat.format(ERR_NOENTRY, CONFIG_ENTRY_LOG4J));
                ret = false;
            } else {
                InputStream logConfig = new FileInputStream(
                        StringUtils.isNotEmpty(_rootPath) ? new File(_rootPath, fn) : new File(fn));
                if (logConfig != null) {
                    logProps = new Properties();
                    try {
                        logProps.load(logConfig);
                    } finally {
                        logConfig.close();
                    }
                } else {
                    setError(MessageFormat.format(ERR_NOREXIST, fn, CONFIG_ENTRY_LOG4J));
                    ret = false;
                }
            }

            // Initialize the logging with the log4j configured settings.  Even if the log4j entry is missing,
            // still initialize the Logger to record any validation errors to be displayed to the console.
            Logger.setConfigFolder(_rootPath);
            Logger.init(logProps);
            Logger.log("melralix.processor", "Loading configuration ...");

            // Unlike the log4j entry, the component and connector entries stop loading at the
            // first failure. Their file names are passed on as given and are not joined with
            // _rootPath.
            fn = props.getProperty(CONFIG_ENTRY_COMPONENT);
            if (StringUtils.isEmpty(fn)) {
                setError(MessageFormat.format(ERR_NOENTRY, CONFIG_ENTRY_COMPONENT));
                return false;
            } else {
                if (!loadComponentConfig(fn)) {
                   return false;
                }
            }

            fn = props.getProperty(CONFIG_ENTRY_CONNECTOR);
            if (StringUtils.isEmpty(fn)) {
                setError(MessageFormat.format(ERR_NOENTRY, CONFIG_ENTRY_CONNECTOR));
                return false;
            } else {
                 if (!loadDataSourceConfigs(fn)) {
                     return false;
                 }
            }
            
            // Validate that the configured pipelines are defined in the component config
            String pipelinesStr = props.getProperty(CONFIG_PIPELINES);
            if (StringUtils.isEmpty(pipelinesStr)) {
                setError(MessageFormat.format(ERR_NOENTRY, CONFIG_PIPELINES));
                return false;
            } else {
                // Example: " a, b,,x " gives "a", " b", "", "x". isDefinedPipelines trims each
                // entry in place and skips blank ones, and the stored array keeps blank and
                // undefined names. A value made only of commas yields no names and fails.
                String[] pipelineNames = pipelinesStr.trim().split(",");
                if (!isDefinedPipelines(pipelineNames)) {
                    return false;
                }
                setPipelineNames(pipelineNames);
            }
            
            Logger.log("melralix.processor", "Completely loaded configuration.");
        } catch (IOException e) {
            // An unreadable or missing config.properties or log4j file ends loading here with the
            // I/O message.
            setError(e.getMessage());
            return false;
        }

        return ret;
    }

    /**
     * Return the database server and driver type value.  If there is error during the parsing,
     * return an empty string.
     *  
     * @return Database server
     */
    public String getDatabaseServer() {
        try {
            // When the component config is loaded and the lookup succeeds, the result always
            // starts with "jdbc:". It is empty when no component config is loaded or the lookup
            // throws NoSuchElementException.
            return _componentConfig != null ?
                MYSQL_DRIVERTYPE_DEFAULT + _componentConfig.getDatabaseServer() : StringUtils.EMPTY;
        } catch (NoSuchElementException ex) {
            return StringUtils.EMPTY;
        }
    }
    
    /**
     * Return the database user value configured in the component config.
     * 
     * @return Database user
     */
    public String getDatabaseUser() {
        // A NoSuchElementException from the lookup becomes an empty string, as in the other
        // getters here.
        try {
            return _componentConfig != null ? _componentConfig.getDatabaseUser() : StringUtils.EMPTY;
        } catch (NoSuchElementException ex) {
            return StringUtils.EMPTY;
        }
    }

    /**
     * Return the database user password configured in the component config.
     * 
     * @return Database user password
     */
    public String getDatabasePassword() {
        try {
            return _componentConfig != null ? _componentConfig.getDatabasePassword() : StringUtils.EMPTY;
        } catch (NoSuchElementException ex) {
            return StringUtils.EMPTY;
        }
    }

    /**
     * Return the search index version configured in the component config.
     * 
     * @return Search index version
     */
    public String getSearchEngineVersion() {
        try {
            return _componentConfig != null ? _componentConfig.getSearchIndexVersion() : StringUtils.EMPTY;
        } catch (NoSuchElementException ex) {
            return StringUtils.EMPTY;
        }
    }

    public String getSearchEngineServer() {
        // Strip the scheme prefix and anything from the port separator on
        String ret = getSearchEngineUrl().toString();
        int idx = ret.indexOf("://");
        if (idx != -1) {
            ret = ret.substring(idx + 3);
        }
        idx = ret.indexOf(":");
        if (idx != -1) {
            ret = ret.substring(0, idx);
        }

        return ret;
    }
    
    /**
     * Return the search index primary URI configured in the component config.
     * 
     * @return Search primary URI
     */
    public URI getSearchEngineUrl() {
        // Returns null, never an exception, when no component config is loaded or the lookup
        // throws.
        try {
            return _componentConfig != null ? _componentConfig.getSearchIndexPrimaryURL() : null;
        } catch (NoSuchElementException ex) {
            return null;
        }
    }

    /**
     * Return the media store root location configured in the component config.
     * 
     * @return Media store root
     */
    public URI getMediaStore() {
        try {
            return _componentConfig != null ? _componentConfig.getMediaRepositoryRoot() : null;
        } catch (NoSuchElementException ex) {
            return null;
        }
    }

    /**
     * @return the _componentConfig
     */
    public ComponentConfiguration getComponentConfig() {
        return _componentConfig;
    }

    //////////////////////////////////////////////////////////
    // Protected methods
    
    protected boolean loadComponentConfig(String fn) {
        // Any exception while loading becomes a fixed message, and its cause is not kept.
        try {
            _componentConfig = new ComponentConfiguration(fn);
        } catch (Exception ex) {
            setError("Failed to load component config!");
            return false;
        }
        
        // The checks use the getters above, which turn a missing entry into empty or null, so
        // every missing setting is recorded instead of stopping at the first. The password is not
        // checked, so an empty one is accepted.
        StringBuilder invalidParams = new StringBuilder();
        try {
            // Check if the database configuration - minimally, database server, user account
            String tmp = _componentConfig.getDatabaseServer();
            if (StringUtils.isEmpty(tmp)) {
                invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.DatabaseServerName");
            }
            tmp = getDatabaseUser();
            if (StringUtils.isEmpty(tmp)) {
                invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.DatabaseUser");
            }

            // Check for Media Store root
            if (getMediaStore() == null) {
                invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.MediaRepositoryRoot");
            }

            // Check for the search index primary URL
            URI uri = getSearchEngineUrl();
            if (uri == null) {
                invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.SearchIndex.PrimaryIndexURL");
            }
        } catch (Exception e) {
            setError(e.getMessage());
            return false;
        }
        
        if (invalidParams.length() > 0) {
            setError(MessageFormat.format(
                    "Missing or invalid {0} configuration. Please correct the component configuration file.",
                    invalidParams.toString()));
            return false;
        }

        return true;
    }

    /**
     * Any failure loading the connector file gives a fixed message and leaves _dataSourceConfigs
     * unchanged.
     */
    protected boolean loadDataSourceConfigs(String fn) {
        try {
            // Load the data source config file
            _dataSourceConfigs = new DataSourceConfiguration(fn);
        } catch (Exception ex) {
            setError("Failed to load connector config!");
            return false;
        }
        
        return true;
    }

    public SourceConfiguration getDataSourceConfig(String dsName) {
        return _dataSourceConfigs != null ? _dataSourceConfigs.getSourceConfig(dsName) : null;
    }

    /**
     * dsConfig must not be null. Returns null when no connector config is loaded. Otherwise
     * returns the extensions of each named file group in file-type order; groups with no
     * extensions add nothing, and duplicates are kept.
     */
    public List<String> getFileExtensions(SourceConfiguration dsConfig) {
        if (_dataSourceConfigs == null) {
            return null;
        }
        
        FileType[] fileTypes = dsConfig.getFileTypes();
        List<String> exts = new ArrayList<String>();
        for (FileType fileType : fileTypes) {
            String groupName = fileType.fileGroupName;
            if (StringUtils.isNotEmpty(groupName)) {
                List<String> fileExts = _dataSourceConfigs.getFileExtensions(groupName);
                if (fileExts != null && !fileExts.isEmpty()) {
                    exts.addAll(fileExts);
                }
            }
        }
        
        return exts;
    }

    /**
     * Maps ext to its file group, then to that group's file type in dsConfig. Returns null if no
     * connector config is loaded or the extension has no group.
     */
    public FileType getFileTypeFromExt(String ext, SourceConfiguration dsConfig) {
        if (_dataSourceConfigs == null) {
            return null;
        }
        
        String fileGroupName = _dataSourceConfigs.getFileGroupNameFromExt(ext);
        if (StringUtils.isNotEmpty(fileGroupName)) {
            return dsConfig.getFileTypeConfigFromFileGroupName(fileGroupName);
        }
        return null;
    }

    public ProcessorConfig getProcessorConfig() {
        if (_componentConfig == null) {
            return null;
        }
        return _componentConfig.getProcessorConfig();
    }
    
    public String[] getPipelineNames() {
        return _pipelineNames;
    }

    public void setPipelineNames(String[] pipelineNames) {
        this._pipelineNames = pipelineNames;
    }

    public StagePipeline getStagePipeline(String pipelineName) {
        if (_componentConfig == null) {
            return null;
        }
        return _componentConfig.getStagePipeline(pipelineName);
    }
    
    public StageProcessorConfig getStageProcessorConfig(String stageName) {
        if (_componentConfig == null) {
            return null;
        }
        return _componentConfig.getStageProcessorConfig(stageName);
    }

    /**
     * Requires _componentConfig to be loaded. Succeeds when at least one listed name matches a
     * defined pipeline; undefined names are only logged as a warning. Example: with only "a"
     * defined, "a, x" passes and warns about "x", while "x, y" fails and names both.
     */
    private boolean isDefinedPipelines(String[] pipelineNames) {
        if (pipelineNames.length == 0) {
            setError(MessageFormat.format(ERR_EMPTYINVALIDENTRY, CONFIG_PIPELINES));
            return false;
        }
        
        StagePipeline[] pipelines = _componentConfig.getStagePipelines();
        if (pipelines.length == 0) {
            setError("There is no stage pipeline in the configuration. Melralix Processor is terminated.");
            return false;
        }
        
        boolean found = false;
        StringBuilder sb = new StringBuilder();
        for (int idx = 0; idx < pipelineNames.length; idx++) {
            // Trims in place, so the caller's array, which setPipelineNames stores later, holds
            // trimmed names.
            pipelineNames[idx] = pipelineNames[idx].trim();
            String pipelineName = pipelineNames[idx];
            
            if (StringUtils.isEmpty(pipelineName)) {
                continue;
            }
            if (_componentConfig.getStagePipeline(pipelineName) != null) {
                found = true;
            } else {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(pipelineName);
            }
        }
        if (!found) {
            setError(MessageFormat.format(
                    "All supported pipelines ({0}) are not defined in the configuration. Melralix Processor is terminated.",
                    sb.toString()));
            return false;
        }
        
        if (sb.length() > 0) {
            Logger.logWarn("melralix.processor", "The following pipelines are not defined: " + sb.toString());
        }
        return true;
    }
}
