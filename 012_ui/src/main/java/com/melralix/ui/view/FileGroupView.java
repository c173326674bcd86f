/*
 * Holds a file group's editable name and extensions for a form, copied from a FileGroup or left
 * empty when that is null. Edits change only these fields and the extensions flag.
 * generateFileGroupConfig builds a new FileGroup from them, and update discards edits by reloading
 * from the config.
 */
package com.melralix.ui.view;

import com.melralix.common.conf.FileGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.faces.event.ActionEvent;

/////////////////////////////////////////////////////////////////////
//
// Class containing a File Group's fields
//
/////////////////////////////////////////////////////////////////////
public class FileGroupView
{
	private String             _name;
	private Collection<String> _exts                = new ArrayList<String>();
	/**
	 * Set by any add, set or successful delete of extensions, and cleared only by reset, so it
	 * marks edits since the last load.
	 */
	private boolean            _isUpdatedExtensions = false;
	private String             _newExt;

	/**
	 * Null for a group not yet saved; callers use it to choose between adding and updating.
	 */
	private FileGroup _fileGroupConfig;

	//////////////////////////////////////////////////////////
	// Ctor
	//////////////////////////////////////////////////////////
	public FileGroupView() 
	{
		this(null);
	}

	public FileGroupView(FileGroup fileGroupConfig) 
	{
		_fileGroupConfig = fileGroupConfig;
		update();
	}

	public boolean isUpdatedExtensions()
	{
		return _isUpdatedExtensions;
	}

	public void setUpdatedExtensions(boolean isUpdatedExtensions)
	{
		_isUpdatedExtensions = isUpdatedExtensions;
	}

	public String getNewExtension() 
	{
		return _newExt;
	}

	public void setNewExtension(String newExt)
	{
		_newExt = newExt;
	}

	public FileGroup getFileGroupConfig()
	{
		return _fileGroupConfig;
	}

	public void setFileGroupConfig(FileGroup fileGroupConfig)
	{
		_fileGroupConfig = fileGroupConfig;
		update();
	}

	public FileGroup generateFileGroupConfig()
	{
		// Copies the extensions into a new array; the name is passed as entered.
		return new FileGroup(_name, _exts.toArray(new String[_exts.size()]));
	}

	public String getName() 
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public Collection<String> getExtensions() 
	{
		return _exts;
	}

	public void setExtensions(Collection<String> exts)
	{
		// Replaces the list itself, so later reset and add act on the given collection.
		_exts = exts;
		setUpdatedExtensions(true);
	}

	public boolean exists(String extension) 
	{
		if (_exts == null) return false;

		for (String ext : _exts) {
			// Stored entries are trimmed and compared ignoring case; the argument is used as
			// given.
			if (ext.trim().equalsIgnoreCase(extension)) return true;
		}
		return false;
	}
		
	public void addExtension(String extension) 
	{
		_exts.add(extension); 
		setUpdatedExtensions(true);
	}
		
	public void deleteExtension(String extension) 
	{
		if (_exts.isEmpty()) return;
		// Removal uses the collection's equals, so it is case-sensitive; the flag is set only when
		// something was removed.
		if (_exts.remove(extension)) setUpdatedExtensions(true);
	}

	
	//
	// Protected methods
	//
	public void onReset(ActionEvent event)
	{
		update();
	}

	protected void reset()
	{
		_name = "";
		_exts.clear();
		setUpdatedExtensions(false);
	}

	protected void update()
	{
		// Starts from the reset state, so a null config leaves an empty name and no extensions.
		reset();
		if (_fileGroupConfig != null) {
			_name = _fileGroupConfig.name;
			// The config's extensions array must not be null here.
			_exts.addAll(Arrays.asList(_fileGroupConfig.extensions));
		}
	}

}
