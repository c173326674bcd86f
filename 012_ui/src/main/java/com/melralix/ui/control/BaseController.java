package com.melralix.ui.control;

import com.melralix.ui.dat.IPreferenceCoordinator;
import com.melralix.ui.dat.ISearchCriteriaCoordinator;
import com.melralix.ui.domain.PreferenceType;
import com.melralix.ui.domain.User;
import com.melralix.ui.domain.Visit;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.service.CustomizationService;
import com.melralix.ui.service.SecurityService;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;

import java.awt.Color;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * The Melralix base controller. All other controller inherit from this base controller. It is used 
 * to provide basic common operations.
 */
public abstract class BaseController implements Serializable {

    private static final long serialVersionUID = 8240573372015270689L;
    /**
     * The customization service
     */
    protected transient CustomizationService _customService = null;
    /**
     * The security service
     */
    private transient SecurityService _securService;
    /**
     * The searching criteria coordinator
     */
    private ISearchCriteriaCoordinator _criteriaCoordinator;   
    /**
     * The preference coordinator
     */
    private IPreferenceCoordinator _preferenceCoordinator;
    /**
     * The error occurred during processing
     */
    private String _dlgError = "";
    /**
     * The notified title
     */
    private String _notifiedCaption = "";
    /** 
     * The notified message
     */
    private String _notifiedMessage = "";
    /**
     * The confirmed title
     */
    private String _confirmedCaption = "";
    /** 
     * The confirmed message
     */
    private String _confirmedMessage = "";

    /**
     * Get the Customization Service that holds current customization data
     * 
     * @return the CustomizationService instance
     */
    public CustomizationService getCustomService() {
        // The component is resolved once and cached for the life of this instance.
        if (_customService == null) {
            _customService = (CustomizationService)FacesContextHelper.getComponent(
                    "#{customService}", CustomizationService.class);
        }
        return _customService;
    }
    /**
     * Reset information from session
     * 
     * @param session the http session
     * @param customService the customization service
     */
    public void resetFromSession(HttpSession session, CustomizationService customService) {
        if (session != null) {
            // The colour must be in a form Color.decode accepts, such as "#FF0000" or "0xFF0000".
            // Otherwise it throws NumberFormatException.
            String color = (String)session.getAttribute(customService.getBackgroundKey());
            if (StringUtils.isNotEmpty(color)) {
                customService.setBackgroundColor(Color.decode(color));
            }
            String icon = (String)session.getAttribute(customService.getMainIconKey());
            if (StringUtils.isNotEmpty(icon)) {
                // The stored icon path is expected to start with "/images/", and its first 8
                // characters are dropped, so "/images/logo.png" becomes "logo.png". A shorter
                // string throws StringIndexOutOfBoundsException.
                customService.setMainIcon(icon.substring("/images/".length()));
            }
        } 
    }
    /**
     * Store preference to session
     * 
     * @param session the http session
     * @param customService the cutomize service
     */
    public void updateSession(HttpSession session, CustomizationService customService) {
        // This is the counterpart of resetFromSession and writes under the same keys that method
        // reads.
        if (session != null) {
            session.setAttribute(customService.getBackgroundKey(), 
                    customService.getBackgroundColorString());
            session.setAttribute(customService.getMainIconKey(), customService.getMainIconPath());  
            session.setAttribute("build_revision", (FacesContextHelper.getConfig() != null) ? FacesContextHelper.getConfig().getBuildRevision() : null);
        }   
    }  
    /**
     * Get the error message dialog
     * 
     * @return the current error message
     */
    public String getDlgError() {
        return _dlgError;
    }
    /**
     * Set the error message dialog
     * 
     * @param dlgError the current error message
     */
    public void setDlgError(String dlgError) {
        this._dlgError = dlgError;
    }   
    /** 
     * Export is not supported by default
     * 
     * @return never returns normally
     */
    public String getExport() {     
        // The bundle key itself is the exception message, not a localized string.
        throw new UnsupportedOperationException("ErrorUnsupported");
    }
    /**
     * Update information to be notified 
     * 
     * @param title the bundle key for the title
     * @param msg the bundle key for the message
     * @param notified true if it is notification, false if it is confirmation
     */
    protected void updateNotifiedInfo(String title, String msg, boolean notified) {
        // The localized title is substituted as {0} into the message pattern. For example, pattern
        // "Delete {0}?" with title "Filter" gives "Delete Filter?".
        String temp = Info.getDisplayString(title);
        if (notified) {
            setNotifiedCaption(temp);
            setNotifiedMessage(MessageFormat.format(
                    Info.getDisplayString(msg), temp));
        } else {
            setConfirmedCaption(temp);
            setConfirmedMessage(MessageFormat.format(
                    Info.getDisplayString(msg), temp));
        }
    }
    /**
     * Get notified caption
     * 
     * @return the notified caption title
     */
    public String getNotifiedCaption() {
        return _notifiedCaption;
    }
    /**
     * Set notified caption
     * 
     * @param notifiedCaption the notified caption title to set
     */
    public void setNotifiedCaption(String notifiedCaption) {
        this._notifiedCaption = notifiedCaption;
    }
    /**
     * Get notified message
     * 
     * @return the notified message
     */
    public String getNotifiedMessage() {
        return _notifiedMessage;
    }
    /**
     * Set notified message
     * 
     * @param notifiedMessage the notified message to set
     */
    public void setNotifiedMessage(String notifiedMessage) {
        this._notifiedMessage = notifiedMessage;
    }
    /**
     * Get confirmed caption
     * 
     * @return the notified caption title
     */
    public String getConfirmedCaption() {
        return _confirmedCaption;
    }
    /**
     * Set confirmed caption
     * 
     * @param notifiedCaption the notified caption title to set
     */
    public void setConfirmedCaption(String notifiedCaption) {
        this._confirmedCaption = notifiedCaption;
    }
    /**
     * Get confirmed message
     * 
     * @return the notified message
     */
    public String getConfirmedMessage() {
        return _confirmedMessage;
    }
    /**
     * Set confirmed message
     * 
     * @param notifiedMessage the notified message to set
     */
    public void setConfirmedMessage(String notifiedMessage) {
        this._confirmedMessage = notifiedMessage;
    }
    /**
     * Get the user logged in
     * 
     * @return the user name
     */
    public String getUserName() {
        // Returns null when there is no security service, visit or user.
        User user = getUser();
        if (user == null) {
            return null;
        }
        return user.getUsername();
    }
    /**
     * Get the user in visit
     * 
     * @return the user in visit, could be null if security service has not been set
     */
    protected User getUser() {
        if (_securService == null) {
            return null;
        }
        Visit visit = _securService.getVisit();
        if (visit != null) {
            return visit.getUser();
        }      
        return null;
    }
    /**
     * Get user preference. If it is logged in, the preference of this user will be returned,
     * the default preference is used if none set before. All preference maintained by preference 
     * coordinator  
     * <p>
     * In general, if the user has set his or her preference, then the user default preference
     * is returned; else, the general default preference is returned. 
     * @return the user preference
     */
    public Settings getPreference() {
        // Resolution order is the visit's cached preference, then the user's stored preference
        // (cached into the visit), then the coordinator's default.
        SecurityService secureSvc = getSecurityService();
        Visit visit = null;
        if (secureSvc != null) {
            visit = secureSvc.getVisit();
        }
        try {
            if (visit != null) {
                Settings prefer = visit.getPreference();
                if (prefer == null) {
                    User user = visit.getUser();
                    if (user != null) {
                        prefer = getPreferenceCoordinator().getPreference(user.getId());
                        visit.setPreference(prefer);
                    }
                }
                if (prefer != null) {
                    return prefer;
                }
            }

            // Without a visit preference and without a coordinator, null is returned.
            IPreferenceCoordinator coord = getPreferenceCoordinator();
            if (coord == null) {
                return null;
            }
            return coord.getDefaultPreference();
        } catch (DataStoreException ex) {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            Logger.reportError(facesContext, "ErrorDBAccessPreference", ex);
            return null;
        }
    }
    /**
     * Update preference data into database 
     * 
     * @param prefer the preference item need to be written to database
     * @return true if updates successfully, otherwise false
     */
    public boolean updatePreferenceData(Settings prefer) {
        // With no user logged in, the default preference is written instead of a user's.
        try {
            User user = getUser();
            if (user != null){
                getPreferenceCoordinator().updatePreference(user.getId(), prefer);
            } else {
                getPreferenceCoordinator().updateDefaultPreference(prefer);
            }
        } catch (DataStoreException e) {
            Logger.reportError(FacesContextHelper.getFacesContext(), 
                    "ErrorUpdatePreference", e);   
            // resetPreference throws in this class, so a subclass that can reach these failure
            // paths has to override it.
            resetPreference();
            return false;
        } catch (ObjectNotFoundException e) {
            Logger.reportError(FacesContextHelper.getFacesContext(), 
                    "ErrorUnknown", e);
            resetPreference();
            return false;
        }  
        return true;
    }    
    /** 
     * Return email command to send email to supporting team
     * 
     * @return supporting email command
     */
    public String getSuggestionEmail() {
        String email = PreferenceType.getEnumManager().getInstanceByCode(
                "suggestEmail").getDescription();
        // The result has the form "mailto:<address>?Subject=Melralix". The address is the
        // description of the "suggestEmail" preference type.
        return new StringBuilder().append("mailto:").append(email)
                .append("?Subject=").append("Melralix").toString();
    }
    /**
     * Get supporting email address
     * 
     * @return the email address
     */
    public String getSupportEmail() {
        return PreferenceType.getEnumManager().getInstanceByCode(
                "suggestEmail").getDescription();
    }
    /** 
     * Get the security service
     *  
     * @return the security service instance
     */
    public SecurityService getSecurityService() {
        return _securService;
    }
    /**
     * Set the security service
     * 
     * @param service the security service instance
     */
    public void setSecurityService(SecurityService service) {
        this._securService = service;
    }
    /**
     * Get searching criteria coordinator
     * 
     * @return the searching criteria coordinator  
     */
    public ISearchCriteriaCoordinator getSearchCriteriaCoordinator() {
    	return _criteriaCoordinator;
    }
    /**
     * Set searching criteria coordinator
     * 
     * @param criteriaCoordinator the searching criteria coordinator to be set
     */
    public void setSearchCriteriaCoordinator(ISearchCriteriaCoordinator criteriaCoordinator) {
        _criteriaCoordinator = criteriaCoordinator;
    } 
    /**
     * Create a searching criteria instance
     * 
     * @return the criteria instance
     */
    protected SearchCriteria createSearchCriteria() {
        // Returns null without a coordinator. On failure the exception message is also exposed
        // through getDlgError.
        if (_criteriaCoordinator == null) {
            return null;
        }
        try {
            return _criteriaCoordinator.createCriteria();
        } catch (Exception ex) {
            Logger.logError(ex.getMessage());
            setDlgError(ex.getMessage());
        }
        return null;
    }
    /**
     * Get preference bean coordinator
     * 
     * @return the preference bean coordinator
     */
    public IPreferenceCoordinator getPreferenceCoordinator() {
        return _preferenceCoordinator;
    }
    /**
     * Set preference bean coordinator
     * 
     * @param preferenceCoordinator the preference bean coordinator to set
     */
    public void setPreferenceCoordinator(IPreferenceCoordinator preferenceCoordinator) {
        _preferenceCoordinator = preferenceCoordinator;
    }
    /**
     * Get the locale based on user selection
     * 
     * @return the locale
     */
    public Locale getLocale() {
        // Uses the preference locale when a preference resolves, otherwise the locale of the
        // current request.
        Settings prefer = getPreference();
        return (prefer != null) ? prefer.getLocale() : 
            FacesContextHelper.getExternalContext().getRequestLocale();
    }
    /** 
     * Refresh all relevant data. This method is used internally to reflect changing selection on 
     * criteria coordinator and following data on the child left panel. It is used to change data.
     */
    protected void refreshData() {
        // Subclasses that need this operation must override it; the base version always throws.
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }
    /** 
     * Reset user preference for this bean with newly changed preference data.
     */
    public void resetPreference() {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }
	/**
	 * Update user preference and/or global customize. This is used to reflect any changing 
	 * selection on dialog when preference and/or customize changed.
	 */
	public void updatePreference() {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}
}
