/*
 * Holds a source connector's editable state for the UI. This is its name, connector type and file
 * type views, plus HTML fragments for the configuration and schedule forms and their messages,
 * exchanged through an ACMAdapter. update copies the name, type and file types from the
 * SourceConfiguration; setSourceConnectorConfig runs it and then reloads both forms from the
 * adapter. Each ACM call is skipped while the configuration or the adapter is null, so
 * setAcmAdapter must be called before the forms can load. Mutators of the name, type and file
 * types set the updated flag, which only setUpdated can clear.
 */
package com.melralix.ui.view;

import com.melralix.common.conf.FileType;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.ui.connector.ACMAdapter;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SourceConnectorView
{
    private ACMAdapter _acmAdapter;
    private String _name;
    private String _connectorType;
    /**
     * update fills this map with lowercased file type names as keys, while putFileType stores keys
     * exactly as given.
     */
    private Map<String, FileTypeView> _fileTypes = new HashMap<String, FileTypeView>();
    private boolean _isUpdated = false;
    private SourceConfiguration _sourceConfig;
    private FileTypeView _workingFileType = new FileTypeView();
    private String _configForm = null;
    private String _scheduleForm = null;
    /**
     * The fetch methods reset these message fragments to a single space, and the push methods
     * overwrite them with a success or error fragment.
     */
    private String _configError = "";
    private String _scheduleError = "";

    public SourceConnectorView()
    {
        this(null);
    }

    public SourceConnectorView(SourceConfiguration sourceConfig)
    {
        _sourceConfig = sourceConfig;
        // Runs before any adapter can be set, so construction fills only the local fields and
        // loads no forms.
        update();
    }

    public String getConfigForm()
    {
        return _configForm;
    }
    
    public void setConfigForm(String configForm)
    {
        _configForm = configForm;
    }

    public String getConfigError()
    {
        return _configError;
    }
    
    public void setConfigError(String configError)
    {
        _configError = configError;
    }

    public String getScheduleForm()
    {
        return _scheduleForm;
    }
    
    public void setScheduleForm(String scheduleForm)
    {
        _scheduleForm = scheduleForm;
    }

    public String getScheduleError()
    {
        return _scheduleError;
    }
    
    public void setScheduleError(String scheduleError)
    {
        _scheduleError = scheduleError;
    }

    public boolean isUpdated()
    {
        return _isUpdated;
    }
    
    public void setUpdated(boolean isUpdated)
    {
        _isUpdated = isUpdated;
    }

    public String getName()
    {
        return _name;
    }
    
    public void setName(String name)
    {
        _name = name;
        setUpdated(true);
    }
    
    public String getConnectorType()
    {
        return _connectorType;
    }
    
    public void setConnectorType(String connectorType)
    {
        _connectorType = connectorType;
        setUpdated(true);
    }
    
    public void putFileType(String name, FileTypeView fileType)
    {
        _fileTypes.put(name, fileType);
        setUpdated(true);
    }

    public FileTypeView removeFileType(String name)
    {
        FileTypeView fileTypeView = _fileTypes.remove(name);
        setUpdated(true);
        return fileTypeView;
    }

    public Collection<FileTypeView> getFileTypes()
    {
        return _fileTypes.values();
    }
    
    public FileTypeView getFileType(String name)
    {
        return _fileTypes.get(name);
    }
    
    public boolean containsKey(String name)
    {
        return _fileTypes.containsKey(name);
    }
    
    public SourceConfiguration getSourceConnectorConfig()
    {
        return _sourceConfig;
    }
    
    public void setSourceConnectorConfig(SourceConfiguration sourceConfig)
    {
        _sourceConfig = sourceConfig;
        update();
        // Order matters: update refreshes _name and _connectorType, and both fetches then pass
        // those values to the adapter.
        updateConfigFromAcm();
        updateScheduleFromAcm();
    }

    public void updateConnectorConfig()
    {
        // The schedule form is reloaded only when the configuration push ended without an
        // exception.
        if (updateConnectorConfigToAcm())
          updateScheduleFromAcm();
    }

    public void updateConnectorSchedule()
    {
        updateConnectorScheduleToAcm();
    }

    public FileTypeView getWorkingFileType()
    {
        return _workingFileType;
    }
    
    protected void reset()
    {
        // Sets empty strings rather than null, so a null configuration leaves the name and type
        // empty.
        _name = "";
        _connectorType = "";
        _fileTypes.clear();
    }
    
    protected void update()
    {
        reset();
        if (_sourceConfig != null)
        {
            _name = _sourceConfig.getSourceName();
            _connectorType = _sourceConfig.getConnectorType();

            FileType[] fileTypes = _sourceConfig.getFileTypes();
            // getFileTypes must return a non-null array. Two names that differ only in case
            // collide, and the later one replaces the earlier.
            for (FileType fileType : fileTypes)
            {
                _fileTypes.put(fileType.name.toLowerCase(), new FileTypeView(fileType));
            }
        }
    }

    protected void setAcmAdapter(ACMAdapter acmAdapter)
    {
        _acmAdapter = acmAdapter;
    }

    private void updateConfigFromAcm()
    {
        setConfigError(" ");
        // The form is cleared before the guard, so with no configuration or adapter the old form
        // is dropped and none is loaded; an empty form from the adapter also leaves it null.
        setConfigForm(null);
        if (_sourceConfig == null || _acmAdapter == null) return;
        
        try
        {
            String form = _acmAdapter.getConfigForm(_name, _connectorType);
            if (!StringUtils.isEmpty(form))
            {
                setConfigForm(form);
            }
        }
        catch (Exception ex)
        {
            Logger.logError(ex.toString());
            // On failure the form stays null, and the exception message is placed inside the
            // errors span.
            setConfigError("<div class=\"connector-config-error\"><span class=\"errors\">"+ex.getMessage()+"</span>"+"</div>");
        }
    }

    private void updateScheduleFromAcm()
    {
        setScheduleError(" ");
        setScheduleForm(null);
        if (_sourceConfig == null || _acmAdapter == null) return;

        try
        {
            // Same flow as the configuration fetch, using the schedule form and the schedule
            // message field.
            String form = _acmAdapter.getScheduleForm(_name, _connectorType);
            if (!StringUtils.isEmpty(form))
            {
                setScheduleForm(form);
            }
        }
        catch (Exception ex)
        {
            Logger.logError(ex.toString());
            setScheduleError("<div class=\"connector-config-error\"><span class=\"errors\">"+ex.getMessage()+"</span>"+"</div>");
        }
    }

    private boolean updateConnectorConfigToAcm()
    {
        if (_sourceConfig == null || _acmAdapter == null) return false;

        try
        {
            // On success the MsgConnectorConfigured text, formatted with the name, is logged and
            // stored without the errors span. On failure the exception message is stored inside
            // the span and false is returned.
            _acmAdapter.setConnectorConfig(_name);
            String msg = MessageFormat.format(Info.getDisplayString("MsgConnectorConfigured"), _name);
            Logger.log(msg);
            setConfigError("<div class=\"connector-config-error\">"+msg+"</div>");
            return true;
        }
        catch (Exception ex)
        {
            Logger.logError(ex.toString());
            setConfigError("<div class=\"connector-config-error\"><span class=\"errors\">"+ex.getMessage()+"</span>"+"</div>");
        }
        return false;
    }

    private boolean updateConnectorScheduleToAcm()
    {
        if (_sourceConfig == null || _acmAdapter == null) return false;

        try
        {
            // Unlike the configuration push, this call passes no connector name to the adapter.
            _acmAdapter.setConnectorSchedule();
            String msg = MessageFormat.format(Info.getDisplayString("MsgConnectorScheduled"), _name);
            Logger.log(msg);
            setScheduleError("<div class=\"connector-config-error\">"+msg+"</div>");
            return true;
        }
        catch (Exception ex)
        {
            Logger.logError(ex.toString());
            setScheduleError("<div class=\"connector-config-error\"><span class=\"errors\">"+ex.getMessage()+"</span>"+"</div>");
        }
        return false;
    }
}
