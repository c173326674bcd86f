/*
 * Holds the related-document query kept as a stored parameter. The constructor reads it through
 * the application-scoped options coordinator, setQuery replaces it and marks it changed, and
 * saveQuery writes it back only when a change is pending. Storage errors are reported through the
 * logger instead of being thrown, so callers never see them.
 */
package com.melralix.ui.domain;

import com.melralix.ui.dat.OptionsCoordinator;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;

public class RelatedDocQuery implements Serializable
{
    /**
     * Constructor
     */
    public RelatedDocQuery()
    {
        // The coordinator is looked up through the JSF application scope, so construction needs a
        // current faces context.
        OptionsCoordinator options = (OptionsCoordinator) FacesContextHelper.getComponent("#{applicationScope.optCoordinator}", OptionsCoordinator.class);

        try
        {
            // On either failure below, the error is only reported and _query stays null, which
            // saveQuery later treats as nothing to save.
            _query = options.getParameterString(RELATED_DOC_QUERY, true);
        }
        catch (DataStoreException ex)
        {
            Logger.reportError(FacesContext.getCurrentInstance(), "ErrorAccessDb", ex);
        }
        catch (ObjectNotFoundException ex)
        {
            String msg = MessageFormat.format(Info.getDisplayString("ErrorDbParamNotFound"), RELATED_DOC_QUERY);

            Logger.reportError(FacesContext.getCurrentInstance(), msg, msg, ex);
        }
    }

    /**
     * Set updated related document query passed as a string
     * 
     * @param query related document query
     */
    public void setQuery(String query)
    {
        _query = query;
        _updated = true;
    }

    /**
     * Return current related document query
     * 
     * @return query passed as a string
     */
    public String getQuery()
    {
        return _query;
    }

    /**
     * Save the query to persistent storage
     */
    public void saveQuery()
    {
        // Without a call to setQuery since the last save, nothing is written.
        if (!_updated)
        {
            return;
        }

        String query = getQuery();

        if (query == null)
        {
            return;
        }

        OptionsCoordinator options = (OptionsCoordinator) FacesContextHelper.getComponent("#{applicationScope.optCoordinator}", OptionsCoordinator.class);

        try
        {
            options.setParameterString(RELATED_DOC_QUERY, getQuery(), true);
        }
        catch (DataStoreException ex)
        {
            Logger.reportError(FacesContext.getCurrentInstance(), "ErrorAccessDb", ex);
        }
        catch (ObjectNotFoundException ex)
        {
            String msg = MessageFormat.format(Info.getDisplayString("ErrorDbParamNotFound"), RELATED_DOC_QUERY);

            Logger.reportError(FacesContext.getCurrentInstance(), msg, msg, ex);
        }

        // The flag is cleared even when the write failed and was only reported, so a later
        // saveQuery does not retry unless setQuery runs again.
        _updated = false;
    }

    private static final String RELATED_DOC_QUERY = "relateddoc-query";
    private String _query = null;
    /**
     * Because this field is transient, a deserialized instance starts unmarked, and a change made
     * before serialization is not written by saveQuery.
     */
    private transient boolean _updated = false;
}
