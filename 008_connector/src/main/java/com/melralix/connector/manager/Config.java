/*
 * Loads and serves the connector's settings from a properties file and two further configuration
 * files. loadConfig reads config.properties under the root path, so setRootPath must be called
 * first. That file names the component configuration and the connector configuration, which are
 * loaded in that order. Failures are not thrown: each step records a message through setError and
 * returns false, and the caller reads it with getError. Until loading succeeds, the getters return
 * empty strings or null instead of failing, and the filter and file-type helpers look up the data
 * source configuration loaded last.
 */
package com.melralix.connector.manager;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.conf.DataSourceConfiguration;
import com.melralix.common.conf.FileType;
import com.melralix.common.conf.FilterConfig;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.connector.filter.Filter;
import com.melralix.connector.manager.google.ConnectorContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;

public class Config implements Serializable {
	
	private static final long serialVersionUID = 5860246403169651483L;
	
	/**
	 * {0} is filled with the missing property key, for example "file.component-config".
	 */
	private static final String ERR_NOENTRY = "There is no {0} entry. Please check the config.properties file!";
	private static final String ERR_NOREXIST = "File {0} not found. Please correct the {1} entry in the config.properties file!";
	private static final String CONFIG_ENTRY_LOG4J = "file.log4j";
	private static final String CONFIG_ENTRY_COMPONENT = "file.component-config";
	private static final String CONFIG_ENTRY_CONNECTOR = "file.connector-config";
	/**
	 * getDatabaseServer prepends this prefix, so a configured server value S is returned as
	 * "jdbc:" + S.
	 */
	private static final String MYSQL_DRIVERTYPE_DEFAULT = "jdbc:";
	
	/**
	 * Stays null until loadComponentConfig runs, and every component getter checks for null before
	 * using it.
	 */
	private ComponentConfiguration _componentConfig = null;
	private DataSourceConfiguration _dataSourceConfigs = null;
	private ConnectorContext _connectorContext = null;
	private String _rootPath = null;
	private String _buildRevision = "";
	/**
	 * Holds the message of the most recent failure and stays empty until a step fails.
	 */
	private String _error = "";
	
	public String getRootPath() {
		return _rootPath;
	}
	
	public void setRootPath(String rootPath) {
		this._rootPath = rootPath;
	}
	
	public String getError() {
		return _error;
	}

	public void setError(String error) {
		this._error = error;
	}

	public String getBuildRevision() {
		return _buildRevision;
	}

	/**
	 * On an IOException the exception text is recorded and false is returned. If the key is
	 * absent, the build revision becomes null. The stream is not closed here, so the caller keeps
	 * ownership of it.
	 */
	public boolean readRevision(InputStream revisionInput) {
		Properties props = new Properties();
		
		try {
			props.load(revisionInput);
			_buildRevision = props.getProperty("build.revision");
		}
		catch(IOException ex) {
			setError(ex.toString());
			return false;
		}
		
		return true;
	}
	
	/**
	 * The file name is resolved against the root path. With a null root path, File treats the name
	 * on its own. A missing file raises FileNotFoundException, whose message becomes the error.
	 * Processing stops at the first failing step.
	 */
	public boolean loadConfig(String configFile) throws RuntimeException {
		Properties props = new Properties();
		
		boolean ret = true;
		
		try {
			InputStream configInput = new FileInputStream(new File(getRootPath(), configFile));
			try {
				props.load(configInput);
			} finally {
				// Closing in finally releases the file handle even when parsing throws.
				configInput.close();
			}
			
			String fn = props.getProperty(CONFIG_ENTRY_COMPONENT);
			if(StringUtils.isEmpty(fn)) {
				setError(MessageFormat.format(ERR_NOENTRY, CONFIG_ENTRY_COMPONENT));
				return false;
			}
			// The component file is loaded and validated before the connector entry is read, so a
			// bad component file is the error reported even when both entries are faulty.
			if(!loadComponentConfig(fn)) {
				return false;
			}
			
			fn = props.getProperty(CONFIG_ENTRY_CONNECTOR);
			if(StringUtils.isEmpty(fn)) {
				setError(MessageFormat.format(ERR_NOENTRY, CONFIG_ENTRY_CONNECTOR));
				return false;
			}
			
			if(!loadDataSourceConfigs(fn)) {
				return false;
			}
		}
		catch(IOException ex) {
			setError(ex.getMessage());
			return false;
		}
		
		return ret;
	}

	public void setConnectorContext(ConnectorContext connectorContext) {
		this._connectorContext = connectorContext;
	}
	
	/**
	 * Like the other component getters, this turns a NoSuchElementException from the underlying
	 * configuration into an empty string.
	 */
	public String getDatabaseServer() {
		try {
			return (_componentConfig != null) ? MYSQL_DRIVERTYPE_DEFAULT + _componentConfig.getDatabaseServer() : "";
		}
		catch(NoSuchElementException ex) {
			return "";
		}
	}

	public String getDatabaseUser() {
		try {
			return (_componentConfig != null) ? _componentConfig.getDatabaseUser() : "";
		}
		catch(NoSuchElementException ex) {
			return "";
		}
	}

	public String getDatabasePassword() {
		try {
			return (_componentConfig != null) ? _componentConfig.getDatabasePassword() : "";
		}
		catch(NoSuchElementException ex) {
			return "";
		}
	}

	public String getSearchEngineVersion() {
		try {
			return (_componentConfig != null) ? _componentConfig.getSearchIndexVersion() : "";
		}
		catch(NoSuchElementException ex) {
			return "";
		}
	}
	
	// Host part of the search engine URL, without the scheme prefix and the port
	public String getSearchEngineServer() {
		String ret = getSearchEngineUrl().toString();
		int idx = ret.indexOf("://");
		if(idx != -1) {
			ret = ret.substring(idx + 3);
		}
		idx = ret.indexOf(":");
		if(idx != -1) {
			ret = ret.substring(0, idx);
		}
		
		return ret;
	}
	
	public URI getSearchEngineUrl() {
		try {
			// Returns null both when no component configuration is loaded and when the URL entry
			// is missing.
			return (_componentConfig != null) ? _componentConfig.getSearchIndexPrimaryURL() : null;
		}
		catch(NoSuchElementException ex) {
			return null;
		}
	}
	
	public ComponentConfiguration getComponentConfig() {
		return _componentConfig;
	}
	
	protected boolean loadComponentConfig(String fn) {
		try {
			// The field is replaced before validation, so the getters see the new configuration
			// even when this method later returns false.
			_componentConfig = new ComponentConfiguration(fn);
		} catch (ConfigurationException ex) {
			setError("Failed to load component config!");
			return false;
		}
		
		// Gathers every missing setting before failing. For example, a missing user and a missing
		// URL produce "SystemConfig.DatabaseUser, SystemConfig.SearchIndex.PrimaryIndexURL".
		StringBuilder invalidParams = new StringBuilder();
		try {
			// The server is read directly, so a NoSuchElementException here reaches the catch and
			// aborts with its message. The user and the URL go through the getters, which turn
			// that exception into an empty or null value and so into the invalid list.
			String tmp = _componentConfig.getDatabaseServer();
			if(StringUtils.isEmpty(tmp)) {
				invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.DatabaseServerName");
			}
			tmp = getDatabaseUser();
			if(StringUtils.isEmpty(tmp)) {
				invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.DatabaseUser");
			}

			URI uri = getSearchEngineUrl();
			if(uri == null) {
				invalidParams.append(invalidParams.length() > 0 ? ", " : "").append("SystemConfig.SearchIndex.PrimaryIndexURL");
			}
		}
		catch(Exception e) {
			setError(e.getMessage());
			return false;
		}
		
		if(invalidParams.length() > 0) {
			setError(MessageFormat.format("Missing or invalid {0} configuration. Please correct the component configuration file.", invalidParams.toString()));
			return false;
		}
		
		return true;
	}
	
	protected boolean loadDataSourceConfigs(String fn) {
		try {
			_dataSourceConfigs = new DataSourceConfiguration(fn);
		} catch (ConfigurationException ex) {
			setError("Failed to load connector config!");
			return false;
		}
		
		return true;
	}
	
	public Map<String, Object> getFieldMappings() {
		return (this._dataSourceConfigs != null) ? this._dataSourceConfigs.getFieldMappings() : null;
	}
	
	public SourceConfiguration getDataSourceConfig(String dsName) {
		return (_dataSourceConfigs != null) ? _dataSourceConfigs.getSourceConfig(dsName) : null;
	}
	
	/**
	 * Filters are created in configured order: each class is loaded by name, built through its
	 * no-argument constructor and initialised with its own and the source's configuration. The
	 * first failure throws ConfigException, so no partial list is returned.
	 */
	public List<Filter> getFilters(SourceConfiguration dsConfig) throws ConfigException {
		List<Filter> filters = new ArrayList<Filter>();
		FilterConfig[] filterConfigs = dsConfig.getFilterConfigs(); 
		for(int idx = 0; idx < filterConfigs.length; ++ idx) {
			FilterConfig filterConfig = filterConfigs[idx];
			try {
				Class cls = Class.forName(filterConfig.className);
				Filter filter = (Filter)cls.newInstance();
				filter.init(filterConfig, dsConfig);
				filters.add(filter);
			} catch (InstantiationException ex) {
				throw new ConfigException(
						"DataSource " + dsConfig.getSourceName() + ": Could not instantiate the filter '" + filterConfig.className + "'. It will not be applied to this connector.");
			} catch (IllegalAccessException ex) {
				throw new ConfigException(
						"DataSource " + dsConfig.getSourceName() + ": Illegal access to the filter '" + filterConfig.className + "'. It will not be applied to this connector.");
			} catch (ClassNotFoundException ex) {
				throw new ConfigException(
						"DataSource " + dsConfig.getSourceName() + ": The filter '" + filterConfig.className + "' not found. It will not be applied to this connector.");
			}
		}
		
		return filters;
	}
	
	/**
	 * Returns null before the connector configuration is loaded. Otherwise it concatenates the
	 * extensions of each file type's group in order, skips empty group names and keeps duplicates.
	 */
	public List<String> getFileExtensions(SourceConfiguration dsConfig) {
		if(_dataSourceConfigs == null)
			return null; 

		FileType[] fileTypes = dsConfig.getFileTypes();
		List<String> exts = new ArrayList<String>();
		for(FileType fileType : fileTypes) {
			String groupName = fileType.fileGroupName;
			if(StringUtils.isNotEmpty(groupName)) {
				List<String> fileExts = _dataSourceConfigs.getFileExtensions(groupName);
				if(fileExts != null && !fileExts.isEmpty()) {
					exts.addAll(fileExts);
				}
			}
		}
		
		return exts;
	}
	
	/**
	 * The extension is mapped to a group name through the shared connector configuration, and the
	 * group to this source's file type. A miss at either step gives null.
	 */
	public FileType getFileTypeFromExt(String ext, SourceConfiguration dsConfig) {
		if(_dataSourceConfigs == null)
			return null; 
		
		String fileGroupName = _dataSourceConfigs.getFileGroupNameFromExt(ext);
		if(StringUtils.isNotEmpty(fileGroupName)) {
			return dsConfig.getFileTypeConfigFromFileGroupName(fileGroupName);
		}
		
		return null;
	}
}
