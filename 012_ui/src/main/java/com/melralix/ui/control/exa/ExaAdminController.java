/*
 * Sets up the admin page for the exa engine. initParams first loads refinement categories into the
 * inherited context, then fetches the sources visible to the current user and stores their source
 * manager. Both steps take the user from the HttpSecurityService and resolve an application-scoped
 * coordinator through an EL expression. Coordinator failures become reported UI errors and a false
 * return, not exceptions.
 */
package com.melralix.ui.control.exa;

import com.melralix.ui.control.AdminController;
import com.melralix.ui.dat.exa.ExaCategoryCoordinator;
import com.melralix.ui.dat.exa.ExaSourceCoordinator;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.SecurityGroup;
import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.service.http.HttpSecurityService;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;

import java.text.MessageFormat;
import java.util.List;

import javax.faces.context.FacesContext;

import org.jdom.JDOMException;

/**
 * Controller for all admin and configuration tasks.
 */
@SuppressWarnings("unused")
public class ExaAdminController extends AdminController {
	/**
	 * Serializaion identifier.
	 */
	private static final long serialVersionUID = -678165259702837779L;

	/**
	 * Refine config is loaded before sources, and the boolean results of both calls are ignored,
	 * so a failure shows only as a reported error.
	 */
	@Override
	protected void initParams() {
		// init the right panel config
		initRefineConfig();
		// and the engine's sources, with the default ones selected
		updateSources();
	}

	/**
	 * Update the list of the searchable sources.
	 */
	@Override
	protected boolean updateSources() {
		// The user stays null when there is no security service, and the check below treats that
		// the same as a missing login.
		User user = null;
		HttpSecurityService secService = (HttpSecurityService) getSecurityService();
		if (secService != null) {
			user = (secService.getUser());
		}

		FacesContext facesContext = FacesContextHelper.getFacesContext();

		if (secService == null || user == null) {
			Logger.reportError(facesContext, "ErrorAdminPermission", true);
			return false;
		}

		ExaSourceCoordinator coord = 
		    (ExaSourceCoordinator) FacesContextHelper.getComponent(
						"#{applicationScope.sourceCoord}",
						ExaSourceCoordinator.class);
		try {
			// A null source list returns false without any report and leaves the current source
			// manager unchanged.
			if (coord.getSources(user) == null)
				return false;
			setSourceManager(coord.getSourceManager());
			return true;
		} catch (DataStoreException ex) {
			Logger.reportError(facesContext, "ErrorFormatInvalid", true);
			return false;
		} catch (ObjectNotFoundException ex) {
			// The exception message fills the localized ErrorNullPointer pattern through
			// MessageFormat.
			String msg =
					MessageFormat.format(Info.getDisplayString(
							"ErrorNullPointer"), ex.getMessage());
			Logger.reportError(facesContext, msg, true);
			return false;
		}
	}

	/**
	 * Assume the exa's refine config.
	 */
	private boolean initRefineConfig() {
		User user = null;
		HttpSecurityService secService = (HttpSecurityService) getSecurityService();
		if (secService != null) {
			user = (secService.getUser());
		}

		// Here the user and admin permission are checked only by this assert, which runs only when
		// assertions are enabled.
		assert secService != null && secService.isPermitted(SecurityGroup.PERMISSIONS_ADMIN)
				&& user != null;

		FacesContext facesContext = FacesContextHelper.getFacesContext();

		ExaCategoryCoordinator coord = 
		    (ExaCategoryCoordinator) FacesContextHelper.getComponent(
						"#{applicationScope.catRefineCoord}",
						ExaCategoryCoordinator.class);
		try {
			List<Category> cats = coord.getCategories(user, getSearchService());
			if (cats == null)
				return false;
			initContext(cats);
			return true;
		} catch (DataStoreException ex) {
			Logger.reportError(facesContext, "ErrorFormatInvalid", true);
			return false;
		} catch (JDOMException ex) {
			Logger.reportError(facesContext, ex.getMessage(), true);
			return false;
		}
	}

}
