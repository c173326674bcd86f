/*
 * Keeps an editable copy of one FileType's settings for a JSF page and tracks whether the user has
 * changed them. update() copies the attached FileType's public fields into private fields, and
 * every setter then raises the updated flag. save() writes the fields back into the same FileType
 * object and calls its onSave(). generateFileTypeConfig() instead builds a new FileType from the
 * current values. onReset() reloads the values from the attached FileType, which discards edits.
 */
package com.melralix.ui.view;

import com.melralix.common.conf.FileType;

import javax.faces.event.ActionEvent;

public class FileTypeView {

    /**
     * True once any setter has run since the last reset() or update(); save() leaves it unchanged.
     */
    private  boolean _isUpdated = false;    
    private  String _name;
    private  String _fileGroupName;
    private  String _stagePipelineName;
    private  boolean _indexContent;
    private  boolean _useTika;
    private  boolean _sendToProcessor;
    private  boolean _statusNotified;
    /**
     * Source and target of update() and save(); may be null, in which case the fields stay blank.
     */
    private  FileType _fileTypeConfig;


    
    public FileTypeView() {
        // A null config makes update() leave empty strings and false values, giving a blank form.
        this(null);
    }

  
    public FileTypeView(FileType fileTypeConfig) 
    {
        _fileTypeConfig = fileTypeConfig;
        update();
    }
    
    
    public boolean isUpdated() { return _isUpdated; }    
    public void setUpdated(boolean isUpdated) { _isUpdated = isUpdated; }
   
    public  FileType getFileTypeConfig()  { return _fileTypeConfig; }
    /**
     * Replacing the config reloads every field from it, so unsaved edits are lost.
     */
    public  void setFileTypeConfig(FileType fileTypeConfig) 
    { 
        _fileTypeConfig = fileTypeConfig;
        update();
    }
    
    public FileType generateFileTypeConfig() 
    {
        // Leaves _fileTypeConfig untouched, so this also works when no config is attached.
        return new FileType(_name, _fileGroupName, _stagePipelineName, _indexContent, _useTika, _sendToProcessor, _statusNotified);
    }
    


    public String getName()
    {
        return _name;
    }
    
    public void setName(String name)
    {
        _name = name;
        // Set even when the value is unchanged, so calling setName with the current name still
        // marks the view as edited.
        setUpdated(true);
    }
    
    public String getFileGroupName()
    {
        return _fileGroupName;
    }
    
    public void setFileGroupName(String fileGroupName)
    {
        _fileGroupName = fileGroupName;
        setUpdated(true);
    }
    
    public String getStagePipelineName()
    {
        return _stagePipelineName;
    }
    
    public void setStagePipelineName(String stagePipelineName)
    {
        _stagePipelineName = stagePipelineName;
        setUpdated(true);
    }
    
    public boolean isIndexContent()
    {
        return _indexContent;
    }
    
    public void setIndexContent(boolean indexContent)
    {
        _indexContent = indexContent;
        setUpdated(true);
    }
    
    public boolean isUseTika()
    {
        return _useTika;
    }
    
    public void setUseTika(boolean useTika)
    {
        _useTika = useTika;
        setUpdated(true);
    }
    
    public boolean isSendToProcessor()
    {
        return _sendToProcessor;
    }
    
    public void setSendToProcessor(boolean sendToProcessor)
    {
        _sendToProcessor = sendToProcessor;
        setUpdated(true);
    }
    
    public boolean isStatusNotified()
    {
        return _statusNotified;
    }
    
    public void setStatusNotified(boolean statusNotified)
    {
        _statusNotified = statusNotified;
        setUpdated(true);
    }
    


    public void onReset(ActionEvent event) {
        // Reloads from the config and clears the updated flag, throwing away unsaved edits.
        update();
    }

    protected void reset() {
        _name   = "";
        _fileGroupName = "";
        _stagePipelineName   = "";
        _indexContent = false;
        _useTika = false;
        _sendToProcessor = false;
        _statusNotified  = false;
        setUpdated(false);
    }
    
    protected  void update() {
        // Clearing first means a null config yields blanks. Fields are assigned directly rather
        // than through setters, so the updated flag stays false after loading.
        reset();
        if (_fileTypeConfig != null) {
            _name   = _fileTypeConfig.name;
            _fileGroupName = _fileTypeConfig.fileGroupName;
            _stagePipelineName   = _fileTypeConfig.stagePipelineName;
            _indexContent = _fileTypeConfig.indexContent;
            _useTika = _fileTypeConfig.useTika;
            _sendToProcessor = _fileTypeConfig.sendToProcessor;
            _statusNotified  = _fileTypeConfig.statusNotified;
        }
    }

    protected void save() {
        // Dereferences _fileTypeConfig, so a config must be attached before saving.
        _fileTypeConfig.name   = _name;
        _fileTypeConfig.fileGroupName = _fileGroupName;
        _fileTypeConfig.stagePipelineName   = _stagePipelineName;
        _fileTypeConfig.indexContent = _indexContent;
        _fileTypeConfig.useTika = _useTika;
        _fileTypeConfig.sendToProcessor = _sendToProcessor;
        _fileTypeConfig.statusNotified  = _statusNotified;
        // Runs only after every field has been copied, so onSave sees the complete new state.
        _fileTypeConfig.onSave();
    }
}
