/*
 * Backs a JSF page that edits source connectors, their file types and file groups, all held in the
 * data-source configuration. Action handlers check the three working objects, report problems
 * through the error string, then change _dsConfig and call saveToFile. Maps of views keyed by
 * lowercase name mirror the configuration for lookups and listing. Edit handlers load an existing
 * config into a working object; on save, a working object whose config is null is added as new,
 * and one with a config is updated. Failures in the add, delete and update paths are shown as
 * faces messages and logged rather than thrown.
 */
package com.melralix.ui.view;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.conf.DataSourceConfiguration;
import com.melralix.common.conf.FileGroup;
import com.melralix.common.conf.FileType;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.common.conf.StagePipeline;
import com.melralix.ui.connector.ACMAdapter;
import com.melralix.ui.dat.Config;
import com.melralix.ui.util.ComponentHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;

/////////////////////////////////////////////////////////////////////
//
// Class for interacting with Source Connectors (ACM) and
// File Types and File Groups
//
/////////////////////////////////////////////////////////////////////
public class ConnectorConfigView
{
	
	/**
	 * Read only by getPipelineItems, which null-checks it, to list stage pipeline names.
	 */
	private final ComponentConfiguration  _compConfig;
	/**
	 * Receives every connector, file type and file group change, and each change is followed by
	 * saveToFile.
	 */
	private final DataSourceConfiguration _dsConfig;
	private final ACMAdapter              _acmAdapter;

	/**
	 * Built on the first successful getConnectorTypeItems call and cached after that; it stays
	 * null while the adapter returns no types, so later calls ask again.
	 */
	private List<Comparable> _connectorTypeItems = null;
	/**
	 * Rebuilt on every getPipelineItems call, unlike _fileGroupItems, which only resetFileGroups
	 * fills.
	 */
	private List<Comparable> _pipelineItems      = new ArrayList<Comparable>();
	private List<Comparable> _fileGroupItems     = new ArrayList<Comparable>();

	/**
	 * Keys are lowercased source names so lookups ignore case; 'Sales' and 'SALES' both map to
	 * 'sales'.
	 */
	private Map<String, SourceConnectorView> _sourceConnectors 
		= new HashMap<String, SourceConnectorView>();
	/**
	 * Keyed by lowercased group name, the same way as _sourceConnectors.
	 */
	private Map<String, FileGroupView> _fileGroups
		= new HashMap<String, FileGroupView>();

	/**
	 * One working instance of each kind lives for the whole bean; handlers load a config into it
	 * instead of replacing the instance.
	 */
	private SourceConnectorView _workingSourceConnector = new SourceConnectorView();
	private FileGroupView       _workingFileGroup       = new FileGroupView();
	private FileTypeView        _workingFileType        = new FileTypeView();

	/**
	 * An empty string means no error; most handlers clear it first, so it reflects only the latest
	 * action.
	 */
	private String  _error;

	//////////////////////////////////////////////////////////
	// Ctor
	//////////////////////////////////////////////////////////
	public ConnectorConfigView() 
	{
		Config config       = FacesContextHelper.getConfig();
		_compConfig         = config.getComponentConfig();
		_dsConfig           = config.getDataSourceConfig();
		// The working connector is given this same adapter instance.
		_acmAdapter         = new ACMAdapter(config);
		_workingSourceConnector.setAcmAdapter(_acmAdapter);
		// Fills both maps and the file group items from _dsConfig and clears the error.
		reset();
	}

	//
	// Public methods
	//
	public String getError() 
	{
		return _error;
	}

	public void setError(String error)
	{
		_error = error;
	}

	public Collection<Comparable> getPipelineItems()
	{
		// Because the list is cleared and rebuilt on each call, it picks up the current pipelines;
		// with no pipelines or no component config it comes back empty.
		_pipelineItems.clear();
		if (_compConfig != null) {
			StagePipeline[] pipelines = _compConfig.getStagePipelines();
			if (pipelines != null && pipelines.length > 0) {
				// The single-space item gives the drop-down a blank choice and is sorted together
				// with the pipeline names.
				_pipelineItems.add(new ComparableSelectItem(" "));
				for (StagePipeline pipeline : pipelines)
					_pipelineItems.add(new ComparableSelectItem(pipeline.name));
				Collections.sort(_pipelineItems);
			}
		}
		return _pipelineItems;
	}

	public Collection<Comparable> getFileGroupItems()
	{
		return _fileGroupItems;
	}

	public Collection<Comparable> getConnectorTypeItems()
	{
		// A null return means either that the adapter listed no connector types (the error is set)
		// or that the call failed.
		if (_connectorTypeItems == null) {
			try {
				Collection<String> connectorTypes = _acmAdapter.getConnectorList();
				if (connectorTypes == null || connectorTypes.isEmpty()) {
					setError(Info.getDisplayString("ErrorConfigConnectorNoConnector"));
					// Returns without caching, so the next call queries the adapter again.
					return null;
				}
				
				_connectorTypeItems = new ArrayList<Comparable>();
				_connectorTypeItems.add(new ComparableSelectItem(" "));
				for (String connectorType : connectorTypes)
					_connectorTypeItems.add(new ComparableSelectItem(connectorType));
				Collections.sort(_connectorTypeItems);
			} catch (Exception ex) {
				setError(getErrorMessage(ex));
				Logger.logError(ex.toString());
			}
		}		

		return _connectorTypeItems;
	}

	public SourceConnectorView getWorkingSourceConnector()
	{ 
		return _workingSourceConnector; 
	}

	/**
	 * Loads a null config into the working connector, whereas the edit handler loads an existing
	 * connector's config.
	 */
	public void onResetSourceConnector(ActionEvent event) 
	{
		setError("");
		setWorkingSourceConnectorConfig(null);
	}

	/**
	 * Checks the name, then uniqueness, then the type, and stops at the first failure. For example
	 * ' Sales ' is trimmed to 'Sales' and compared as 'sales' with the existing keys.
	 */
	public void onAddSourceConnector(ActionEvent event) 
	{
		setError("");
		String name = _workingSourceConnector.getName();
		if (name != null) name = name.trim();
		if (StringUtils.isEmpty(name)) {
			setError(MessageFormat.format(Info.getDisplayString("MsgFieldIsRequired"),
										  Info.getDisplayString("ConnectorName")));
			return;
		}
		// The name is non-null here because the blank check above passed.
		if (_sourceConnectors.containsKey(name.toLowerCase())) {
			setError(MessageFormat.format(Info.getDisplayString("MsgResp5302"), name));
			return;
		}
		
		String connectorType = _workingSourceConnector.getConnectorType();
		if (connectorType != null) connectorType = connectorType.trim();
		if (StringUtils.isEmpty(connectorType)) {
			setError(MessageFormat.format(Info.getDisplayString("MsgFieldIsRequired"),
										  Info.getDisplayString("ConnectorType")));
			return;
		}	

		// Creation or save failures go to a faces message and the log, not to _error.
		try {
			addSourceConnector();
		} catch (Exception ex) {
			Logger.reportError(FacesContextHelper.getFacesContext(), getErrorMessage(ex), false);
			Logger.logError(ex.toString());
		}    		
	}

	public void onDeleteSourceConnector(ActionEvent event)
	{
		setError("");
		// The name is a parameter on the triggering component; it is lowercased to match the map
		// keys.
		String name = ComponentHelper.getEventParameter(event, "sourceconnector-name");
		SourceConnectorView sourceConnector = _sourceConnectors.get(name.toLowerCase());
		if (sourceConnector == null) {
			setError(Info.getDisplayString("ErrorUnknown"));
			return;
		}
		try {
			// The name goes in as received: the map removal lowercases it, and the configuration
			// removal uses it unchanged.
			deleteSourceConnector(name);
		} catch (Exception ex) {
			Logger.reportError(FacesContextHelper.getFacesContext(), getErrorMessage(ex), false);
			Logger.logError(ex.toString());
		}    		
	}

	/**
	 * Loads the named connector's config into the working connector for editing.
	 */
	public void onUpdateSourceConnector(ActionEvent event)
	{
		setError("");
		updateWorkingSourceConnector(event);		
	}

	public void onChangeSourceConnector(ActionEvent event)
	{
		// Delegates to the no-argument overload, which clears the error and hands the work to the
		// working connector.
		onChangeSourceConnector();
	}

	public void onScheduleSourceConnector(ActionEvent event)
	{
		onScheduleSourceConnector();
	}

	public FileGroupView getWorkingFileGroup() 
	{
		return _workingFileGroup;
	}

	public FileTypeView getWorkingFileType()
	{
		return _workingFileType;
	}

	/**
	 * Loads a null config; onChangeFileType adds a new file type whenever the working file type
	 * has no config.
	 */
	public void onAddFileType(ActionEvent event) 
	{
		setError("");
		setWorkingFileTypeConfig(null);
	}

	public void onUpdateFileType(ActionEvent event)
	{
		setError("");
		updateWorkingFileType(event);		
	}

	public void onChangeFileType(ActionEvent event)
	{
		onChangeFileType();
	}

	public void onDeleteFileType(ActionEvent event)
	{
		setError("");
		String name = ComponentHelper.getEventParameter(event, "filetype-name");
		// File types are looked up in the working connector, so a delete acts on whichever
		// connector is loaded.
		FileTypeView fileType = _workingSourceConnector.getFileType(name.toLowerCase());
		if (fileType == null) {
			setError(Info.getDisplayString("ErrorUnknown"));
			return;
		}
		try {
			deleteFileType(name);
		} catch (Exception ex) {
			Logger.reportError(FacesContextHelper.getFacesContext(), getErrorMessage(ex), false);
			Logger.logError(ex.toString());
		}    		
	}

	public void onAddFileGroup(ActionEvent event)
	{
		setError("");
		// With null, setFileGroupConfig empties the name and the extensions, and the null config
		// makes onChangeFileGroup add rather than update.
		setWorkingFileGroupConfig(null);
	}

	public void onUpdateFileGroup(ActionEvent event)
	{
		setError("");
		updateWorkingFileGroup(event);		
	}

	public void onChangeFileGroup(ActionEvent event)
	{
		onChangeFileGroup();
	}

	public void onDeleteFileGroup(ActionEvent event)
	{
		setError("");
		String name = ComponentHelper.getEventParameter(event, "filegroup-name");
		FileGroupView fileGroup = _fileGroups.get(name.toLowerCase());
		if (fileGroup == null) {
			setError(Info.getDisplayString("ErrorUnknown"));
			return;
		}
		try {
			deleteFileGroup(name);
		} catch (Exception ex) {
			Logger.reportError(FacesContextHelper.getFacesContext(), getErrorMessage(ex), false);
			Logger.logError(ex.toString());
		}    		
	}

	public void onAddExtension(ActionEvent event)
	{
		onAddExtension();
	}

	public void onDeleteExtension(ActionEvent event)
	{
		// Unlike most handlers this does not clear the error first; exists compares ignoring case
		// and the stored entries' surrounding spaces.
		String ext = ComponentHelper.getEventParameter(event, "extension");
		if (!_workingFileGroup.exists(ext)) {
			setError(Info.getDisplayString("ErrorUnknown"));
			return;
		}
		_workingFileGroup.deleteExtension(ext);
	}

	/**
	 * Trims the input, so '  .txt ' becomes '.txt', and rejects a blank value or one already
	 * listed ignoring case, so '.TXT' is refused when '.txt' is present. The extension changes
	 * only the working group; it is saved by onChangeFileGroup.
	 */
	public void onAddExtension()
	{
		setError("");
		
		String extension = _workingFileGroup.getNewExtension();
		if (extension != null) extension = extension.trim();
		if (StringUtils.isEmpty(extension)) {
			setError(MessageFormat.format(Info.getDisplayString("MsgFieldIsRequired"),
										  Info.getDisplayString("Extension")));
			return;
		}

		if (_workingFileGroup.exists(extension)) {
			// Arguments are the extension and the literal word 'extension'.
			String msg = MessageFormat.format(Info.getDisplayString("MsgItemExists"), 
											  extension, 
											  "Extension".toLowerCase());
			setError(msg);
			return;
		}

		_workingFileGroup.addExtension(extension);
	}

	public void onChangeSourceConnector()
	{
		setError("");
		// Both this and onScheduleSourceConnector only clear the error and delegate to the working
		// connector.
		_workingSourceConnector.updateConnectorConfig();
	}

	public void onScheduleSourceConnector()
	{
		setError("");
		_workingSourceConnector.updateConnectorSchedule();
	}

	/**
	 * Returns early when a required field is blank. With no config the entry is new and must not
	 * clash, ignoring case, with a file type of the working connector; otherwise the existing one
	 * is updated. For example, adding 'Logs' when 'logs' exists sets the MsgItemExists error.
	 */
	public void onChangeFileType()
	{
		setError("");
		
		if (!isValidFileTypeEntries()) return;

		try {
			if (_workingFileType.getFileTypeConfig() == null) {
				String name = _workingFileType.getName();
				// The duplicate check uses the entered name, lowercased.
				if (_workingSourceConnector.containsKey(name.toLowerCase())) {
					setError(MessageFormat.format(Info.getDisplayString("MsgItemExists"), 
												  name, 
												  Info.getDisplayString("filetype").toLowerCase()));
					return;
				}
				addFileType();
			} else			
				updateFileType();
		} catch (Exception ex) {
			Logger.reportError(FacesContextHelper.getFacesContext(), getErrorMessage(ex), false);
			Logger.logError(ex.toString());
		}
	}

	/**
	 * Requires a name and at least one extension, then adds or updates as onChangeFileType does,
	 * checking duplicates against _fileGroups.
	 */
	public void onChangeFileGroup()
	{
		setError("");
		String name = _workingFileGroup.getName();
		if (name != null) name = name.trim();
		if (StringUtils.isEmpty(name)) {
			setError(MessageFormat.format(Info.getDisplayString("MsgFieldIsRequired"),
										  Info.getDisplayString("FileGroupName")));
			return;
		}
		
		Collection<String> extensions = _workingFileGroup.getExtensions();
		if (extensions == null || extensions.isEmpty()) {
			setError(MessageFormat.format(Info.getDisplayString("MsgNeedAtLeastOne"), 
										  Info.getDisplayString("Extension").toLowerCase()));
			return;
		}

		try {
			if (_workingFileGroup.getFileGroupConfig() == null) {
				if (_fileGroups.containsKey(name.toLowerCase())) {
					setError(MessageFormat.format(Info.getDisplayString("MsgItemExists"), 
												  name, 
												  Info.getDisplayString("FileGroup").toLowerCase()));
					return;
				}
				addFileGroup();
			} else			
				updateFileGroup();
		} catch (Exception ex) {
			Logger.reportError(FacesContextHelper.getFacesContext(), getErrorMessage(ex), false);
			Logger.logError(ex.toString());
		}
	}

	/**
	 * Only messages containing "No file name" become a display string. Any other message is
	 * returned unchanged; an exception without one gives its toString.
	 */
	protected String getErrorMessage(Exception ex)
	{
		String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		// The match is case-sensitive and may occur anywhere in the message.
		if (msg != null && msg.indexOf("No file name") != -1)
			return Info.getDisplayString("ExceptionFilenameNotset");
		return msg;		
	}

	public Collection<SourceConnectorView> getSourceConnectors()
	{
		// Returns the map's live values view, so it reflects later adds and deletes, in HashMap
		// order rather than by name.
		return _sourceConnectors.values();
	}

	public Collection<FileGroupView> getFileGroups()
	{
		return _fileGroups.values();
	}

	//
	// Private methods	
	//
	private void reset()
	{
		// Called from the constructor; rebuilds both maps from _dsConfig.
		_error = "";
		resetFileGroups();
		resetSourceConnectors();
	}

	private void resetFileGroups()
	{
		// Clearing first makes the method repeatable. With no groups the item list stays empty,
		// without even the blank entry.
		_fileGroups.clear();
		_fileGroupItems.clear();

		FileGroup[] fileGroups = _dsConfig.getFileGroups();
		if (fileGroups != null && fileGroups.length > 0) {
			_fileGroupItems.add(new ComparableSelectItem(" "));
			for (FileGroup fileGroup : fileGroups) {
				// The map key is lowercased while the item shows the name as configured; a later
				// group whose name differs only in case replaces the earlier view.
				_fileGroups.put(fileGroup.name.toLowerCase(), new FileGroupView(fileGroup));
				_fileGroupItems.add(new ComparableSelectItem(fileGroup.name));
			}
			Collections.sort(_fileGroupItems);
		}
	}

	private void resetSourceConnectors()
	{
		_sourceConnectors.clear();
		SourceConfiguration[] sourceConfigs = _dsConfig.getSourceConfigs();
		for (SourceConfiguration sourceConfig : sourceConfigs) {
			String sourceName = sourceConfig.getSourceName();
			// As with file groups, a source whose name differs only in case replaces the earlier
			// view under the same key.
			_sourceConnectors.put(sourceName.toLowerCase(), new SourceConnectorView(sourceConfig));
		}
	}

	private void updateWorkingSourceConnector(ActionEvent event) 
	{
		String name = ComponentHelper.getEventParameter(event, "sourceconnector-name");
		// The lookup is by lowercased name; an unknown name sets the error instead of changing the
		// working connector.
		SourceConnectorView sourceConnectorView = _sourceConnectors.get(name.toLowerCase());
		if (sourceConnectorView != null)
			setWorkingSourceConnectorConfig(sourceConnectorView.getSourceConnectorConfig());
		else
			setError(Info.getDisplayString("ErrorUnknown"));
	}

	private void setWorkingSourceConnectorConfig(SourceConfiguration sourceConfig)
	{
		// Load failures go to _error and the log, while the add and delete paths use a faces
		// message.
		try {
			_workingSourceConnector.setSourceConnectorConfig(sourceConfig);
		} catch (Exception ex) {
			setError(getErrorMessage(ex));
			Logger.logError(ex.toString());
		}    		
	}

	private void deleteSourceConnector(String sourceName) throws ConfigurationException
	{
		// Removes the view first, then the configuration entry, then writes the file; if
		// saveToFile throws, the entry is already gone from both in memory.
		_sourceConnectors.remove(sourceName.toLowerCase());
		_dsConfig.removeSourceConfiguration(sourceName);
		 _dsConfig.saveToFile();
	}

	private void setWorkingFileTypeConfig(FileType fileType) 
	{
		_workingFileType.setFileTypeConfig(fileType);
	}

	private void deleteFileGroup(String fileGroupName) throws ConfigurationException
	{
		// Same order as deleteSourceConnector: view, then configuration, then the file.
		_fileGroups.remove(fileGroupName.toLowerCase());
		_dsConfig.removeFileGroup(fileGroupName);
		_dsConfig.saveToFile();
	}

	private void setWorkingFileGroupConfig(FileGroup fileGroup)
	{
		_workingFileGroup.setFileGroupConfig(fileGroup);
	}

	private void updateWorkingFileGroup(ActionEvent event) 
	{
		String name = ComponentHelper.getEventParameter(event, "filegroup-name");
		FileGroupView fileGroupView = _fileGroups.get(name.toLowerCase());
		if (fileGroupView != null)
			setWorkingFileGroupConfig(fileGroupView.getFileGroupConfig());
		else
			setError(Info.getDisplayString("ErrorUnknown"));
	}

	private void updateWorkingFileType(ActionEvent event) 
	{
		String name = ComponentHelper.getEventParameter(event, "filetype-name");
		FileTypeView fileTypeView = _workingSourceConnector.getFileType(name.toLowerCase());
		if (fileTypeView != null)
			setWorkingFileTypeConfig(fileTypeView.getFileTypeConfig());
		else
			setError(Info.getDisplayString("ErrorUnknown"));
	}

	private void addFileType() throws ConfigurationException
	{
		// Builds a FileType from the form, adds it to the working connector's source configuration
		// and saves. The view is then built from the FileType that the configuration returns for
		// that name.
		FileType fileTypeConfig = _workingFileType.generateFileTypeConfig();
		SourceConfiguration sourceConfig = _workingSourceConnector.getSourceConnectorConfig();
		sourceConfig.putFileType(fileTypeConfig);
		_dsConfig.saveToFile();
					
		FileType newFileTypeConfig = sourceConfig.getFileTypeConfigFromName(fileTypeConfig.name);
		if (newFileTypeConfig != null)
			_workingSourceConnector.putFileType(fileTypeConfig.name.toLowerCase(), new FileTypeView(newFileTypeConfig));
	}

	private void deleteFileType(String fileTypeName) throws ConfigurationException
	{
		// Acts on the working connector's configuration, so the loaded connector decides which
		// file type is removed.
		_workingSourceConnector.removeFileType(fileTypeName.toLowerCase()); // Remove from view
		SourceConfiguration config = _workingSourceConnector.getSourceConnectorConfig();
		config.removeFileType(fileTypeName);
		_dsConfig.saveToFile();
	}

	private void updateFileType() throws ConfigurationException
	{
		FileType fileTypeConfig = _workingFileType.getFileTypeConfig();
		// Nothing happens unless the working file type reports changes.
		boolean isUpdated = _workingFileType.isUpdated();
		if (isUpdated) {
			String newName = _workingFileType.getName();
			String oldName = fileTypeConfig.name;
			// A rename onto another file type's name is refused; renaming 'Logs' to 'LOGS' passes
			// because old and new names match ignoring case.
			if (!oldName.equalsIgnoreCase(newName)
					&& _workingSourceConnector.containsKey(newName.toLowerCase())) {
				setError(MessageFormat.format(Info.getDisplayString("MsgItemExists"), 
											  newName, 
											  Info.getDisplayString("filetype").toLowerCase()));
				return;
			}

			// Update fields
			_workingFileType.save();

			FileTypeView fileTypeView = null;
			// On a rename the view moves from the old lowercase key to the new one; otherwise it
			// is fetched in place, and either way it is refreshed before saving.
			if (!oldName.equalsIgnoreCase(newName)) {
				fileTypeView = _workingSourceConnector.removeFileType(oldName.toLowerCase());
				_workingSourceConnector.putFileType(newName.toLowerCase(), fileTypeView);
			} else 
				fileTypeView = _workingSourceConnector.getFileType(oldName.toLowerCase());
			if (fileTypeView != null)
				fileTypeView.update();

			_dsConfig.saveToFile();
		}
	}

	private void addSourceConnector() throws ConfigurationException
	{
		if (_dsConfig != null) {
			// The name is trimmed again here so the configuration, the lookup and the map key all
			// use the same form.
			String sourceName = _workingSourceConnector.getName().trim();

			// Add an empty connector, otherwise come back and edit
			_dsConfig.putSourceConfiguration(sourceName, _workingSourceConnector.getConnectorType());
			// The connector is read back by name; if the lookup fails, the error is set and
			// nothing is saved.
			SourceConfiguration sourceConfig = _dsConfig.getSourceConfig(sourceName);
			if (sourceConfig == null) {
				setError(MessageFormat.format(Info.getDisplayString("ErrorConfigConnectorCreate"), sourceName));
				return;
			}
			// The new connector becomes the working one, so file type actions that follow apply to
			// it.
			setWorkingSourceConnectorConfig(sourceConfig);
			_dsConfig.saveToFile();
					
			// The list gets its own view, keyed by the trimmed name lowercased.
			_sourceConnectors.put(sourceName.toLowerCase(), new SourceConnectorView(sourceConfig));
		} else
			setError(Info.getDisplayString("ErrorUnknown"));   		
	}

	private void addFileGroup() throws ConfigurationException
	{
		FileGroup fileGroupConfig = _workingFileGroup.generateFileGroupConfig();
		// Trimming before storing means ' Images ' is stored as 'Images' and keyed 'images'.
		fileGroupConfig.name = fileGroupConfig.name.trim();
		_dsConfig.putFileGroup(fileGroupConfig);
		_dsConfig.saveToFile();
					
		// The view is built from the group the configuration returns for that name.
		FileGroup newFileGroupConfig = _dsConfig.getFileGroup(fileGroupConfig.name);
		if (newFileGroupConfig != null)
			_fileGroups.put(fileGroupConfig.name.toLowerCase(), new FileGroupView(newFileGroupConfig));
	}

	private void updateFileGroup() throws ConfigurationException
	{
		FileGroup fileGroupConfig = _workingFileGroup.getFileGroupConfig();
		String requestedName = _workingFileGroup.getName();
		// Refuses a rename onto another group's name; a change only in case is allowed.
		if (!fileGroupConfig.name.equalsIgnoreCase(requestedName)
				&& _fileGroups.containsKey(requestedName.toLowerCase())) {
			setError(MessageFormat.format(Info.getDisplayString("MsgItemExists"), 
										  requestedName, 
										  Info.getDisplayString("FileGroup").toLowerCase()));
			return;
		}
		boolean isUpdatedExtensions = _workingFileGroup.isUpdatedExtensions();
		boolean isUpdated = false;
		if (isUpdatedExtensions) {
			Collection<String> exts = _workingFileGroup.getExtensions();
			// The edited list replaces the array as a whole.
			fileGroupConfig.extensions = exts.toArray(new String[exts.size()]);
			isUpdated = true;
		}

		String newName = _workingFileGroup.getName();
		// The view is looked up under the old name, before any rename.
		FileGroupView fileGroupView = _fileGroups.get(fileGroupConfig.name.toLowerCase());
		if (!fileGroupConfig.name.equalsIgnoreCase(newName)) {
			// The view is re-keyed under the new name. It is refreshed below.
			fileGroupView = _fileGroups.remove(fileGroupConfig.name.toLowerCase());
			fileGroupConfig.name = newName;
			_fileGroups.put(newName.toLowerCase(), fileGroupView);
			isUpdated = true;
		}	

		// Writes only when the extensions or the name changed; an unchanged group saves nothing.
		if (isUpdated) {
			// onSave runs on the config before the view refreshes from it and the file is written.
			fileGroupConfig.onSave(); 
			if (fileGroupView != null) fileGroupView.update();
			_dsConfig.saveToFile();
		}
	}

	private boolean isValidFileTypeEntries()
	{
		// Checks name, file group and pipeline in that order, trimming only local copies; the
		// first blank one sets the error and returns false.
		String name = _workingFileType.getName();
		if (name != null) name = name.trim();
		if (StringUtils.isEmpty(name)) {
			setError(MessageFormat.format(Info.getDisplayString("MsgFieldIsRequired"), 
										  Info.getDisplayString("FileTypeName")));
			return false;					
		}

		String groupName = _workingFileType.getFileGroupName();
		if (groupName != null) groupName = groupName.trim();
		if (StringUtils.isEmpty(groupName)) {
			setError(MessageFormat.format(Info.getDisplayString("MsgFieldIsRequired"), 
												  Info.getDisplayString("FileGroupName")));
			return false;					
		}

		String pipelineName = _workingFileType.getStagePipelineName();
		if (pipelineName != null) pipelineName = pipelineName.trim();
		if (StringUtils.isEmpty(pipelineName)) {
			setError(MessageFormat.format(Info.getDisplayString("MsgFieldIsRequired"), 
										  Info.getDisplayString("StagePipeline")));
			return false;				
		}

		return true;
	}
	
}
