/*
 * Edits the component configuration taken from the Faces context's Config. The constructor and
 * onReset copy the database, media repository and media service, ACM and search index settings
 * into local fields. The setters change only those copies, and onSave writes them all back and
 * saves the configuration to file. Save failures are reported to the Faces context and logged
 * instead of being thrown.
 */
package com.melralix.ui.view;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.ui.dat.Config;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;

import java.net.URI;

import javax.faces.event.ActionEvent;

import org.apache.commons.configuration.ConfigurationException;

public class SystemConfigView
{
    /**
     * Fixed at construction; every reset and save uses this same configuration instance.
     */
    private final ComponentConfiguration _compConfig;

    private String _dbServer;
    private String _dbUser;
    private String _dbPassword;
    
    private URI _msRepoRoot;
    private URI _msServiceURL;

    private URI _acmURL;
    private URI _searchEngineURL;
    
    public SystemConfigView()
    {
        Config config = FacesContextHelper.getConfig();
        _compConfig = config.getComponentConfig();
        // Fields start as the configuration's current values.
        reset();
    }
    
    public String getDatabaseServer()
    {
        return _dbServer;
    }
    
    public void setDatabaseServer(String dbServer)
    {
        _dbServer = dbServer;
    }

    public String getDatabaseUser()
    {
        return _dbUser;
    }
    
    public void setDatabaseUser(String dbUser)
    {
        _dbUser = dbUser;
    }

    public String getDatabasePassword()
    {
        return _dbPassword;
    }
    
    public void setDatabasePassword(String dbPassword)
    {
        _dbPassword = dbPassword;
    }

    public URI getMediaRepositoryRoot()
    {
        return _msRepoRoot;
    }
    
    public void setMediaRepositoryRoot(URI msRepoRoot)
    {
        _msRepoRoot = msRepoRoot;
    }

    public URI getMediaServiceURL()
    {
        return _msServiceURL;
    }
    public void setMediaServiceURL(URI msServiceURL)
    {
        _msServiceURL = msServiceURL;
    }

    public URI getAcmURL()
    {
        return _acmURL;
    }
    
    public void setAcmURL(URI acmURL)
    {
        _acmURL = acmURL;
    }

    public URI getSearchIndexPrimaryURL()
    {
        return _searchEngineURL;
    }
    
    public void setSearchIndexPrimaryURL(URI searchEngineURL)
    {
        _searchEngineURL = searchEngineURL;
    }

    public void onReset(ActionEvent event)
    {
        reset();
    }
    
    public void onSave(ActionEvent event)
    {
        
        try
        {
            // Any exception, including ConfigurationException from saveToFile, is caught here.
            // Values already copied into _compConfig before a failure stay there.
            save();
        }
        catch (Exception ex)
        {
            Logger.reportError(FacesContextHelper.getFacesContext(), getErrorMessage(ex), false);
            Logger.logError(ex.toString());
        }
    }

    protected String getErrorMessage(Exception ex)
    {
        // Falls back to toString when the message is null. A message containing "No file name" is
        // replaced by the ExceptionFilenameNotset display string.
        String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        if (msg.indexOf("No file name") != -1)
        {
            return Info.getDisplayString("ExceptionFilenameNotset");
        }
        return msg;
    }
    
    private void reset()
    {
        _dbServer = _compConfig.getDatabaseServer();
        _dbUser = _compConfig.getDatabaseUser();
        _dbPassword = _compConfig.getDatabasePassword();

        _msRepoRoot = _compConfig.getMediaRepositoryRoot();
        _msServiceURL = _compConfig.getMediaServiceURL();
        
        _acmURL = _compConfig.getAcmURL();
        _searchEngineURL = _compConfig.getSearchIndexPrimaryURL();
    }
    
    private void save()
        throws ConfigurationException
    {
        _compConfig.setDatabaseServer(_dbServer);
        _compConfig.setDatabaseUser(_dbUser);
        _compConfig.setDatabasePassword(_dbPassword);
        
        _compConfig.setMediaRepositoryRoot(_msRepoRoot);
        _compConfig.setMediaServiceURL(_msServiceURL);
        
        _compConfig.setAcmURL(_acmURL);
        _compConfig.setSearchIndexPrimaryURL(_searchEngineURL);
        
        // Writes to file only after all seven values have been copied.
        _compConfig.saveToFile();
    }
}
