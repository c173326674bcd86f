/*
 * Reads and saves the default list of searched sources as the "sources-searched" option of the
 * OptionsCoordinator found in application scope through FacesContextHelper. The value is cached in
 * a field after the first read or save. getSources always throws UnsupportedOperationException,
 * and the source manager is only held and returned.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.SourceMgr;
import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;

/**
 * This class implements the interface to deal with preferred sources.
 */
public class SourceCoordinator implements ISourceCoordinator
{
    private SourceMgr _srcMgr = null;
    private String _defaultSources = null;

    public String getDefaultSources() throws DataStoreException, ObjectNotFoundException
    {
        // After the first read, the cached value is returned without a lookup. A stored null is
        // not cached, so it is looked up again on every call.
        if (_defaultSources == null)
        {
            OptionsCoordinator options = (OptionsCoordinator) FacesContextHelper.getComponent("#{applicationScope.optCoordinator}", OptionsCoordinator.class);
            // true is passed as the final flag for this single read.
            _defaultSources = options.getParameterString("sources-searched", true);
        }
        
        return(_defaultSources);
    }

    public void saveDefaultSources(String sources) throws DataStoreException, ObjectNotFoundException
    {
        OptionsCoordinator options = (OptionsCoordinator) FacesContextHelper.getComponent("#{applicationScope.optCoordinator}", OptionsCoordinator.class);
        
        // The store is written first, so the cache changes only when the save succeeds.
        options.setParameterString("sources-searched", sources, true);
        _defaultSources = sources;
    }
    
    public String getSources(User user) throws DataStoreException, ObjectNotFoundException
    {
        // The exception's message is the display string ErrorUnsupported from Info.
        throw(new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported")));
    }

    public SourceMgr getSourceManager()
    {
        return _srcMgr;
    }

    public void setSourceManager(SourceMgr srcMgr)
    {
        _srcMgr = srcMgr;
    }
}
