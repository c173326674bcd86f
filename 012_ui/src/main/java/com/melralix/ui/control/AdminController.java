/*
 * Abstract admin-page controller layered on the login controller. It signs users in through an
 * HTTP security service and lets them in only with configuration permission. It forwards user and
 * security-group edits to an injected AdminSecurityService, runs the password-change dialog, lists
 * tracked sessions and their pages, and drives the three refinement view managers (Dropdown,
 * Slider, Chart). Most collaborators are looked up lazily and cached in fields, or injected by
 * setters, and handlers quietly do nothing while their service is null. getSessions must run
 * before onSessionSelected can find pages, and initViews must run before the views carry their
 * refine context.
 */
package com.melralix.ui.control;

import com.melralix.ui.dat.ISessTrackerCoordinator;
import com.melralix.ui.dat.IUserCoordinator;
import com.melralix.ui.dat.IUserSecurityCoordinator;
import com.melralix.ui.dat.UserCoordinator;
import com.melralix.ui.dat.UserSecurityCoordinator;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.RelatedDocQuery;
import com.melralix.ui.domain.SecurityGroup;
import com.melralix.ui.domain.SessTracker;
import com.melralix.ui.domain.SourceMgr;
import com.melralix.ui.domain.User;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.exception.BadInfoException;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectConstrainedException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.service.AdminSecurityService;
import com.melralix.ui.service.ChangePasswordService;
import com.melralix.ui.service.CustomizationService;
import com.melralix.ui.service.IMashupService;
import com.melralix.ui.service.MashupBaseService;
import com.melralix.ui.service.RefineCustomizationService;
import com.melralix.ui.service.http.HttpSearchService;
import com.melralix.ui.service.http.HttpSecurityService;
import com.melralix.ui.util.ComponentHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.ServletContextHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.CategoryView;
import com.melralix.ui.view.ChartViewMgr;
import com.melralix.ui.view.CompViewMgr;
import com.melralix.ui.view.DropdownViewMgr;
import com.melralix.ui.view.MultiSelectCategoryView;
import com.melralix.ui.view.SliderViewMgr;
import com.melralix.ui.view.ViewActions;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * class is for common functionalities from Login for Admin
 */
public abstract class AdminController extends LoginController {
	private static final long serialVersionUID = -678165259702837779L;
	
	/**
	 * Adapter holding the preference selections on the page; setItemAdapter clears it and reloads
	 * it from the stored preference, and onSavePreference clears it again after saving.
	 */
	private EnumItemAdapter 		_selectItems;
	
	/**
	 * Result actions are rebuilt in onResetPreference and saved as a bitmask in onSavePreference;
	 * profile actions are only held and exposed here.
	 */
	private ViewActions				_resultActions;
	private ViewActions				_profileActions;
	
	/**
	 * When no source manager is set, the source getters return null and setSelectedSources does
	 * nothing.
	 */
	private SourceMgr				_srcMgr = null;
	/**
	 * Filled in init with three views whose names must match the Dropdown, Slider and Chart names
	 * that initViews and updateRefineConfig map to view managers.
	 */
	private List<CategoryView>		_views = new ArrayList<CategoryView>();
	/**
	 * Transient fields are not serialized with the controller; the lazily looked-up ones refill on
	 * their next getter call, while the injected services stay null until their setters run again.
	 */
	private transient ChangePasswordService	_passService = null;
	private transient AdminSecurityService 	_securService = null;
	private transient MashupController 		_mashupControl = null;
	private RefineCustomizationService 			_refineService = null;
	private transient CompViewMgr				_refineChartViewMgr = null;
	private transient CompViewMgr				_refineSliderViewMgr = null;
	private transient CompViewMgr				_refineDropdownViewMgr = null;
	
	/**
	 * Set by getSessions and searched by getSessPages; null means no tracker list is loaded.
	 */
	private transient List<SessTracker>  			_sessTrackers = null;
	/**
	 * Pages of the session last picked in onSessionSelected, exposed through getItems.
	 */
	private transient Object []						_items = null;

	public AdminController() {
		// Runs in the constructor, so the session colors are written and the views exist before
		// any page reads this bean.
		init();
	}

	/**
	 * Declared final, so a subclass cannot override a method the constructor calls.
	 */
	protected final void init() {
		// Initialize user preference from specific config
		CustomizationService customService = getCustomService();
		HttpSession sess = FacesContextHelper.getSession(false);
		// If no session is returned, updateSession skips the attribute writes and only the views
		// are built.
		updateSession(sess, customService);
		
		_views.add(new MultiSelectCategoryView("Dropdown"));
		_views.add(new MultiSelectCategoryView("Slider"));
		_views.add(new MultiSelectCategoryView("Chart"));
	}
		
	@Override
	public CustomizationService getCustomService() {
		// Looked up once from the "#{customService}" expression; backup() runs only on that first
		// lookup, not on later calls.
		if (_customService == null) {
			_customService = (CustomizationService)FacesContextHelper.getComponent("#{" + "customService" + "}", CustomizationService.class);
			_customService.backup();
		}
		return _customService;
	}
	
	@Override
	public void resetFromSession(HttpSession session, CustomizationService customService) {
		// The parent restore runs first, then the two colors are replaced from the session. Values
		// are color strings that Color.decode parses, e.g. "#FF0000" gives red 255, green 0, blue
		// 0. A missing or empty attribute keeps the current color, and a malformed one makes
		// Color.decode throw NumberFormatException.
		super.resetFromSession(session, customService);
		if (session != null) {
			// Update the page color
			String color = (String)session.getAttribute(customService.getMainViewKey());
			if (StringUtils.isNotEmpty(color))
				customService.setMainViewColor(Color.decode(color));
			// Get the refine color
			color = (String)session.getAttribute(customService.getRefineKey());
			if (StringUtils.isNotEmpty(color))
				customService.setRefineColor(Color.decode(color));
		}
	}

	@Override
	public void updateSession(HttpSession session, CustomizationService customService) {
		// Mirror of resetFromSession: writes both color strings under the same keys that
		// resetFromSession reads back.
		super.updateSession(session, customService);
		if (session != null) {
			// Force the latest color to be saved
			session.setAttribute(customService.getMainViewKey(), customService.getMainViewColorString());
			// Store the refine color
			session.setAttribute(customService.getRefineKey(), customService.getRefineColorString());
		}
	}
	
	public void onSessionSelected(ActionEvent event) {
		// The session id comes from the "sessId" event parameter and ends up selecting the array
		// exposed by getItems.
		String sessId = ComponentHelper.getEventParameter(event, "sessId");
        updateSessPages(sessId);
	}
	
	protected MashupController getMashupControl() {
		// Looked up from the session as "ctrlMashup"; while the lookup yields null, it is retried
		// on every call.
		if (_mashupControl == null) {
			_mashupControl = (MashupController)ServletContextHelper.getComponent(FacesContextHelper.getSession(), "ctrlMashup", MashupController.class);
		}
		return _mashupControl;
	}

    public String getRelDocQuery() {
     	// Reads the parameters of the related-documents mashup without resetting it, giving ""
     	// when there is no mashup.
     	IMashupService mashup = getMashup(MashupBaseService.MASHUP_TYPE_REL, false);
     	return (mashup != null) ? mashup.getParams() : "";
    }

    public void setRelDocQuery(String query) {
     	IMashupService mashup = getMashup(MashupBaseService.MASHUP_TYPE_REL, false);
     	// With no mashup the query is dropped without any error.
     	if (mashup != null) {
     		mashup.setParams(query);
     	}
    }

    public Object [] getItems() { return _items; }
	
	/**
	 * Hides lookup failures from callers: a DataStoreException is logged and an
	 * ObjectNotFoundException is ignored, and both end in null. Callers therefore only need a null
	 * check. The reset flag is passed through unchanged.
	 */
	protected IMashupService getMashup(String type, boolean reset) {
		MashupController control = getMashupControl();
     	if (control == null) return null;
    	try {
       		return control.getMashup(type, reset);
    	}
    	catch (DataStoreException ex) {
    		Logger.logError(FacesContextHelper.getFacesContext(), ex.getMessage());
    	}
    	catch (ObjectNotFoundException ex) {	// Ignored, no mashup is returned
    	}
    	return null;
	}

	private void updateSessPages(String sessId) {
		_items = getSessPages(sessId);
	}

	/**
	 * Linear search of the loaded trackers by id; returns the matching tracker's pages as an
	 * array, or null when no trackers are loaded, the list is empty, or no id equals sessId.
	 */
	private Object [] getSessPages(String sessId) {
		if (_sessTrackers == null || _sessTrackers.isEmpty())
			return null;
		for (SessTracker tracker : _sessTrackers) {
			if (tracker.getId().equals(sessId)) {
				return tracker.getPages().toArray();
			}
		}
		return null;
	}
	
    public void onResetVPC(ActionEvent event) {
    	setDlgError("");
 		// Called only for its reset side effect; the returned mashup is discarded.
 		getMashup(MashupBaseService.MASHUP_TYPE_REL, true);
    }
    
    /**
     * Saves the related-documents mashup; either failure's message goes to the dialog error, and a
     * missing mashup controller skips the save.
     */
    public void onSaveVPC(ActionEvent event) {
    	setDlgError("");
     	MashupController mashup = getMashupControl();
    	if (mashup != null) {
    		try {
    			mashup.saveMashup(MashupBaseService.MASHUP_TYPE_REL);
    		}
    		catch (DataStoreException ex) {
    			setDlgError(ex.getMessage());
    		}
    		catch (ObjectNotFoundException ex) {
    			setDlgError(ex.getMessage());
    		}
    	}
    }
	
    public void onStatistic() {
    }
	
	/**
	 * Clears the old error, then flags the user list as updated before the delete. The flag is
	 * therefore set even when the delete throws.
	 */
	public void onDeleteUser(ActionEvent event) {
		if (_securService == null)
			return;

    	_securService.setError("");
		try {
			// Notify that the users were updated
			updateNotifiedInfo("Users", "ItemsUpdated", true);
			_securService.onDeleteUser((HttpSecurityService)getSecurityService(), event);
		}
		catch (BadInfoException ex) {
			_securService.setError(ex.getMessage());
		}
		catch (DataStoreException ex) {
			_securService.setError(ex.getMessage());
		}
	}

	public void onDeleteMappingUser(ActionEvent event) {
		if (_securService == null)
			return;

    	_securService.setError("");
		try {
			// Notify that the users were updated
			updateNotifiedInfo("Users", "ItemsUpdated", true);
			_securService.onDeleteMappingUser((HttpSecurityService)getSecurityService(), event);
		}
		catch (ObjectConstrainedException ex) {
			// The MsgItemNoEmpty pattern is filled with the exception message and the lowercased
			// display name of "User".
			_securService.setError(MessageFormat.format(Info.getDisplayString("MsgItemNoEmpty"), ex.getMessage(), Info.getDisplayString("User").toLowerCase()));
		}
		catch (BadInfoException ex) {
			_securService.setError(ex.getMessage());
		}
		catch (DataStoreException ex) {
			_securService.setError(ex.getMessage());
		}
	}

	/**
	 * Like onDeleteUser, but with no BadInfoException branch; a constraint failure is reported
	 * with the lowercased "SecurityGroup" display name.
	 */
	public void onDeleteSecurityGroup(ActionEvent event) throws DataStoreException {
		if (_securService == null)
			return;

    	_securService.setError("");
		try {
			// Notify that the security groups were updated
			updateNotifiedInfo("SecurityGroups", "ItemsUpdated", true);
			_securService.onDeleteSecurityGroup((HttpSecurityService)getSecurityService(), event);
		}
		catch (ObjectConstrainedException ex) {
			_securService.setError(MessageFormat.format(Info.getDisplayString("MsgItemNoEmpty"), ex.getMessage(), Info.getDisplayString("SecurityGroup").toLowerCase()));
		}
		catch (DataStoreException ex) {
			_securService.setError(ex.getMessage());
		}
	}

	public void onUserChange() {
		// Flags the user list as updated and lets the service refresh it; nothing happens while
		// the admin security service is unset.
		if (_securService != null) {
			// Notify that the users were updated
			updateNotifiedInfo("Users", "ItemsUpdated", true);
			_securService.onUserChange((HttpSecurityService)getSecurityService());
		}
	}
	
	/**
	 * The event is ignored; both overloads do the same work.
	 */
	public void onUserChange(ActionEvent event) {
		onUserChange();
	}
	
	public void onGroupChange() {
		if (_securService != null) {
			// Notify that the security groups were updated
			updateNotifiedInfo("SecurityGroups", "ItemsUpdated", true);
			_securService.onGroupChange((HttpSecurityService)getSecurityService());
		}
	}

	/**
	 * The event is ignored; both overloads do the same work.
	 */
	public void onGroupChange(ActionEvent event) {
		onGroupChange();
	}
	
	private void clear() {
		clearTrackers();
		if (_securService != null) 
			_securService.clear();
	}

	/**
	 * Each tracker is cleared with true, then the list is emptied and dropped, so getSessPages
	 * returns null until getSessions reloads it.
	 */
	private void clearTrackers() {
		if (_sessTrackers != null) {
			for (SessTracker sessTracker : _sessTrackers) {
				sessTracker.clear(true);
			}
			_sessTrackers.clear();
			_sessTrackers = null;
		}
	}
	
	public List<SessTracker> getSessions() {
		// Old trackers are released before reloading, so a later onSessionSelected always searches
		// the newest list. On failure the field stays null and the exception message is used as a
		// display-string key.
		clearTrackers();
		ISessTrackerCoordinator tracker = SessTracker.getSessTracker();
		try {
			_sessTrackers = tracker.getSessTrackers(true);
			return _sessTrackers;
		}
		catch (DataStoreException ex) {
			setDlgError(Info.getDisplayString(ex.getMessage()));
			return null;
		}
	}

	/**
	 * Security groups, users and mapping users share one pattern: null while the admin security
	 * service is unset, and on a DataStoreException the translated message goes to the dialog and
	 * null is returned.
	 */
	public List<SecurityGroup> getSecurityGroups() {
		if (_securService == null) 
			return null;
		try {
			return _securService.getSecurityGroups((HttpSecurityService)getSecurityService());
		}
		catch (DataStoreException ex) {
			setDlgError(Info.getDisplayString(ex.getMessage()));
			return null;
		}
	}

	public List<User> getUsers() {
		if (_securService == null) 
			return null;
		try {
			return _securService.getUsers((HttpSecurityService)getSecurityService());
		}
		catch (DataStoreException ex) {
			setDlgError(Info.getDisplayString(ex.getMessage()));
			return null;
		}
	}

	public List<User> getMappingUsers() {
		if (_securService == null) 
			return null;
		try {
			return _securService.getMappingUsers((HttpSecurityService)getSecurityService());
		}
		catch (DataStoreException ex) {
			setDlgError(Info.getDisplayString(ex.getMessage()));
			return null;
		}
	}
	
	public boolean isAdminPermitted() {
		// Checks PERMISSIONS_ADMIN, a separate permission from the PERMISSIONS_CONFIGURATION that
		// login requires; this needs the security service that login sets.
		return ((HttpSecurityService)getSecurityService()).isPermitted(SecurityGroup.PERMISSIONS_ADMIN);
	}

	public RefineCustomizationService getRefineCustomService() {
		if (_refineService == null) {
			_refineService = (RefineCustomizationService)FacesContextHelper.getComponent("#{" + "refineService" + "}", RefineCustomizationService.class);
		}
		return _refineService;
	}

	public HttpSearchService getSearchService() {
		// Fetched from the session on every call, using the class named in the config. The
		// security service and preference coordinator are filled in only when missing, so ones
		// already set are kept.
		HttpSearchService service = (HttpSearchService)ServletContextHelper.getComponent(FacesContextHelper.getSession(), "searchService", FacesContextHelper.getConfig().getSearchService());
		if (service.getSecurityService() == null)
			service.setSecurityService(getSecurityService());
		if (service.getPreferenceCoordinator() == null)
			service.setPreferenceCoordinator(getPreferenceCoordinator());
		
		return service;
	}
	
	public CompViewMgr getRefineSliderViewMgr() {
		// Created on first use from "#{sliderRefine}" and given its type string once.
		if (_refineSliderViewMgr == null) {
			_refineSliderViewMgr = (CompViewMgr)FacesContextHelper.getComponent("#{sliderRefine}", SliderViewMgr.class);
			_refineSliderViewMgr.setType("SLIDER");
		}
		return _refineSliderViewMgr;
	}
	
	public CompViewMgr getRefineChartViewMgr() {
		// On first use the chart manager also gets its data, type and 3D parameter names, and the
		// type and 3D names are set again through the ChartViewMgr setters.
		if (_refineChartViewMgr == null) {
			_refineChartViewMgr = (CompViewMgr)FacesContextHelper.getComponent("#{chartRefine}", ChartViewMgr.class);
			_refineChartViewMgr.setType("Chart");
			_refineChartViewMgr.setParams("chart_refineData", "chart_refineType", "chart_refine3D");
			((ChartViewMgr)_refineChartViewMgr).setChartTypeParam("chart_refineType");
			((ChartViewMgr)_refineChartViewMgr).setChart3DParam("chart_refine3D");
		}
		return _refineChartViewMgr;
	}
	
	public CompViewMgr getRefineDropdownViewMgr() {
		// Created on first use from "#{dropdownRefine}" and given its type string once.
		if (_refineDropdownViewMgr == null) {
			_refineDropdownViewMgr = (CompViewMgr)FacesContextHelper.getComponent("#{dropdownRefine}", DropdownViewMgr.class);
			_refineDropdownViewMgr.setType("Dropdown");
		}
		return _refineDropdownViewMgr;
	}

	/**
	 * Prepares the password dialog: clears old errors and sets the caption and the success
	 * message.
	 */
	public void onInitChangePassword(ActionEvent event) {
		setDlgError("");
		setNotifiedCaption(Info.getDisplayString("ChangePassword"));
		setNotifiedMessage(Info.getDisplayString("PasswordChanged"));
	}

	@Override
	public void setDlgError(String dlgError) {
		// Also clears the admin security service's error, so only the dialog error is shown.
		super.setDlgError(dlgError);
		if (_securService != null)
			_securService.setError("");
	}

	/**
	 * Each field is trimmed, so a whitespace-only entry such as "  " becomes "" and fails the
	 * all-fields check. Then the old password must match the stored one and the new one must not.
	 * Finally new and repeat must be equal before the update runs. For example, old " abc " and
	 * new "abc" both trim to "abc", the second isSamePassword returns true, and
	 * MsgFieldsMustDifferent is shown.
	 */
	public void onChangePassword(ActionEvent event) {
		assert (_passService != null);
		
		String oldPass = _passService.getOldPassword();
		if (StringUtils.isNotEmpty(oldPass))
			oldPass = oldPass.trim();
		String newPass = _passService.getNewPassword();
		if (StringUtils.isNotEmpty(newPass))
			newPass = newPass.trim();
		String repeatPass = _passService.getRepeatPassword();
		if (StringUtils.isNotEmpty(repeatPass))	
			repeatPass = repeatPass.trim();
		
		if (StringUtils.isEmpty(oldPass) || 
			StringUtils.isEmpty(newPass) || 
			StringUtils.isEmpty(repeatPass)) {
			setDlgError(Info.getDisplayString("MsgAllFieldsAreRequired"));
		}
		else {
			HttpSecurityService service = (HttpSecurityService)getSecurityService();
			assert (service != null);
			String loginName = getLoginName(); 
			try {
				if (!_passService.isSamePassword(service, loginName, oldPass)) {
					setDlgError(MessageFormat.format(Info.getDisplayString("MsgFieldIncorrect"), Info.getDisplayString("OldPassword")));
					return;
				}
				if (_passService.isSamePassword(service, loginName, newPass)) {
					setDlgError(MessageFormat.format(Info.getDisplayString("MsgFieldsMustDifferent"), Info.getDisplayString("NewPassword"), Info.getDisplayString("OldPassword")));
					return;
				}
			}
			catch (DataStoreException ex) {
				setDlgError(Info.getDisplayString(ex.getMessage()));
				return;
			}
			// The repeat check runs only after both store checks pass, so a mismatched repeat is
			// reported only once the old password is confirmed.
			if (!newPass.equals(repeatPass)) {
				setDlgError(MessageFormat.format(Info.getDisplayString("MsgFieldsMustIdentical"), Info.getDisplayString("NewPassword"), Info.getDisplayString("RepeatNewPassword")));
			}
			else {
				try {
					_passService.updatePassword(service, loginName, newPass);
				}
				catch (ObjectNotFoundException ex) {
					// The exception message is used as a display-string key and formatted with the
					// login name.
					setDlgError(MessageFormat.format(Info.getDisplayString(ex.getMessage()), loginName));
				}
				catch (DataStoreException ex) {
					setDlgError(Info.getDisplayString(ex.getMessage()));
				}
			}
		}
	}
	
	/**
	 * No-argument overload that calls the handler with a null event.
	 */
	public void onChangePassword() {
		onChangePassword(null);
	}
	
	public ChangePasswordService getPasswordService() {
		return _passService;
	}
	
	public void setPasswordService(ChangePasswordService passService) {
		_passService = passService;
	}

	public AdminSecurityService getAdminSecurityService() {
		return _securService;
	}
	
	public void setAdminSecurityService(AdminSecurityService securService) {
		_securService = securService;
	}

	public EnumItemAdapter getItemAdapter() {
		return _selectItems;
	}
	/**
	 * A non-null adapter is cleared and then refilled from the stored preference through
	 * resetPreference.
	 */
	public void setItemAdapter(EnumItemAdapter selectItems) {
		_selectItems = selectItems;
		if (_selectItems != null) {
			_selectItems.clear();
			resetPreference();
		}
	}
	
	/**
	 * Both source-selection accessors delegate to the source manager; without one the getter
	 * returns null and the setter does nothing.
	 */
	public Category [] getSelectedSources() {
		if (_srcMgr == null) return null;
		return _srcMgr.getSelectedSources();
	}
	public void setSelectedSources(Category selectedSources[]) {
		if (_srcMgr != null) {
			_srcMgr.setSelectedSources(selectedSources);
		}
	}
	
	public SourceMgr getSourceManager() {
		return _srcMgr;
	}
	public void setSourceManager(SourceMgr sourceMgr) {
		_srcMgr = sourceMgr;
	}

	public List<Category> getSources() {
		if (_srcMgr == null) return null;
		return _srcMgr.getCategories();
	}
	
	/**
	 * Always throws UnsupportedOperationException with a display message, so a subclass has to
	 * override it for sources to be updated.
	 */
	protected boolean updateSources() {
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}
	
	public List<CategoryView> getViews() { return _views; }
	
	/** Initialize the category views and refine contexts */
	public void initViews(List<Category> cats) {
		// Initialize its view and context
		for (CategoryView view : _views) {
			view.updateItems(cats);
			String name = view.getName();
			
			CompViewMgr viewMgr = (name.equals("Dropdown") ? getRefineDropdownViewMgr() :
							 	   name.equals("Slider") ? getRefineSliderViewMgr() :
							 	   name.equals("Chart") ? getRefineChartViewMgr() : null);
			viewMgr.init();

			view.updateContext(viewMgr.getItemKeysList());
			if (name.equals("Chart"))
				view.setViewMgr(viewMgr);
		}
	}
	
	public void initContext(List<Category> cats) {
		initViews(cats);
	}
	
    public ViewActions getResultActions() { return _resultActions; }
    public void setResultActions(ViewActions viewActions) { _resultActions = viewActions; }

    public ViewActions getProfileActions() { return _profileActions; }
    public void setProfileActions(ViewActions viewActions) { _profileActions = viewActions; }

    /**
     * Clears the dialog error, then resets the context of each view marked as updated.
     */
    public void onResetRefinement(ActionEvent event) {
    	setDlgError("");
     	resetRefineConfig();
    }
    
    /**
     * Clears the dialog error, then pushes each updated view's selection to its view manager.
     */
    public void onSaveRefinement(ActionEvent event) {
    	setDlgError("");
    	updateRefineConfig();
    }
    
    /**
     * Reloads the adapter from the stored preference, restores the colors from the session, and
     * rebuilds the result actions from their stored bitmask, undoing unsaved edits.
     */
    public void onResetPreference(ActionEvent event) {
    	setDlgError("");
		resetPreference();
		CustomizationService customService = getCustomService();
		if (customService != null) {
			resetFromSession(FacesContextHelper.getSession(false), customService);
		}
    	resetActions(getResultActions());
    }

    /**
     * Order of saving: preference data, then customization followed by the session colors, then
     * the related-documents query, then clearing the adapter, and last the action bitmask under
     * "actions-result". Returns the "success" navigation outcome.
     */
    public String onSavePreference() {
    	setDlgError("");
		updatePreference();
		CustomizationService customService = getCustomService();
		if (customService != null) {
			customService.update();
			updateSession(FacesContextHelper.getSession(false), customService);
		}
    	updateQuery();
		if (_selectItems != null) _selectItems.clear();
		updateActions(getResultActions(), "actions-result");
   		return "success";     	
    }
    
    @Override
    public String login() {
    	FacesContext facesContext = FacesContextHelper.getFacesContext();
        Logger.logDebug(facesContext, "Executing AdminController.login");

        HttpSession session = FacesContextHelper.getSession();
        HttpSecurityService service = (HttpSecurityService)getSecurityService();
        if (service == null) {
	        service = (HttpSecurityService)ServletContextHelper.getComponent(session, "adminSer", HttpSecurityService.class);
	        if (service == null) {
	        	Logger.reportError(facesContext, "ErrorConfigPermission", null);
	        	return "failure";
	        }
	        setSecurityService(service);
	        // The user and user-security coordinators come from application scope and are attached
	        // only when the service was just looked up here.
	        service.setUserCoordinator((IUserCoordinator)FacesContextHelper.getComponent("#{applicationScope.userCoordinator}", UserCoordinator.class));
	        service.setUserSecurityCoordinator((IUserSecurityCoordinator)FacesContextHelper.getComponent("#{applicationScope.userSecurityCoordinator}", UserSecurityCoordinator.class));
        }
    	String login = getLoginName();
        if (!service.isValid(login, getPassword(), null)) {
        	// A message from the service is reported when present; otherwise the generic
        	// ErrorBadLogin key is used.
        	String msg = service.getMessage();
        	if (StringUtils.isNotEmpty(msg))
        		Logger.reportError(facesContext, msg, false);
        	else
        		Logger.reportError(facesContext, "ErrorBadLogin", false);
            return "failure";
        }

        // Report error if user is not permitted to View admin pages
        if (!service.isPermitted(SecurityGroup.PERMISSIONS_CONFIGURATION)) {
            Logger.reportError(facesContext, "ErrorConfigPermission", true);
        	return "failure";
        }

        // The page is recorded with the login name only after authentication and permission checks
        // succeed.
        SessTracker.addPage(FacesContextHelper.getRequest(), FacesContextHelper.getResponse(), login);
        initParams();
        return "success";
    }

    /**
     * Hook for subclasses, called only at the end of a successful login.
     */
    protected abstract void initParams();
    
	@Override
	public String logout() {
        // The page is recorded first, while the session is still valid; then the security service
        // is dropped and the session invalidated, and "logout" is returned.
        SessTracker.addPage(FacesContextHelper.getRequest(), FacesContextHelper.getResponse());
        FacesContext facesContext = FacesContextHelper.getFacesContext();
        Logger.logDebug(facesContext, "Executing AdminController.logout()");

        setSecurityService(null);
        HttpSession session = (HttpSession)facesContext.getExternalContext().getSession(false);
        if (session != null)
        	session.invalidate();
        
        return "logout";
	}

	@Override
	public void resetPreference() {
		if (_selectItems != null) {
			Settings prefer = getPreference();
			_selectItems.updatePreference(prefer);
		}
	}

	@Override
	public void updatePreference() {
    	// The adapter's preference is copied into the stored one only when updatePreferenceData
    	// reports a change.
    	Settings prefer = _selectItems.getPreference();
		if (updatePreferenceData(prefer)) {
			getPreference().update(prefer);
		}
	}
	
	/**
	 * Hands the view its current action bitmask back, so its selection is rebuilt from the stored
	 * value.
	 */
	private void resetActions(ViewActions viewActions) {
		if (viewActions == null) return;
		viewActions.updateActions(viewActions.getActions());
	}
	
	/**
	 * Builds a bitmask by ORing one flag per known label. For example, ["Download", "Preview"]
	 * gives ACTION_DOWNLOAD | ACTION_PREVIEW. Unknown labels are ignored, duplicates change
	 * nothing, and a null or empty list gives 0. The mask is then set on the view and saved under
	 * the given type.
	 */
	private void updateActions(ViewActions viewActions, String type) {
		List<String> lst;
		long actions = 0;
		lst =  viewActions.getSelectedViewActions();
		if (lst != null && lst.size() > 0) {
			for (int idx = 0;idx < lst.size();idx++) {
				if (lst.get(idx).equals("Download")) {
					actions |= ViewActions.ACTION_DOWNLOAD;
				}
				if (lst.get(idx).equals("Profile")) {
					actions |= ViewActions.ACTION_PROFILE;
				}
				if (lst.get(idx).equals("Preview")) {
					actions |= ViewActions.ACTION_PREVIEW;
				}
				if (lst.get(idx).equals("EmailToSomeone")) {
					actions |= ViewActions.ACTION_EMAILTOSOMEONE;
				}
			}
		}
		viewActions.setActions(actions);
		ViewActions.saveActions(actions, type);
	}
	
	/**
	 * Only views flagged as updated have their context reset; the rest are skipped.
	 */
	protected void resetRefineConfig() {
		for (CategoryView view : _views) {
			if (!view.isUpdated())
				continue;
			view.resetContext();
		}
	}
	
	/**
	 * Each updated view sends its string form, with the flag true, to the manager whose name
	 * matches it.
	 */
	protected void updateRefineConfig() {
		for (CategoryView view : _views) {
			if (!view.isUpdated())
				continue;
			if (view.getName().equals("Dropdown")) {
				getRefineDropdownViewMgr().updateItems(view.toString(), true);
			}
			else if (view.getName().equals("Slider")) {
				getRefineSliderViewMgr().updateItems(view.toString(), true);
			}
			else if (view.getName().equals("Chart")) {
				getRefineChartViewMgr().updateItems(view.toString(), true);
			}
		}
	}
	
	private void updateQuery() {
		// Looked up on each call; the query is saved only when the lookup returns an object.
		RelatedDocQuery relatedDocQuery = (RelatedDocQuery)FacesContextHelper.getComponent("#{relatedDocQuery}", RelatedDocQuery.class);
		if (relatedDocQuery != null) {
			relatedDocQuery.saveQuery();
		}
	}
}
