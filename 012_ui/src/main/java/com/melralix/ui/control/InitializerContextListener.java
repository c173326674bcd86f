package com.melralix.ui.control;

import com.melralix.ui.dat.Config;
import com.melralix.ui.dat.DatAdapter;
import com.melralix.ui.dat.IOptionsCoordinator;
import com.melralix.ui.dat.IPreferenceCoordinator;
import com.melralix.ui.dat.IUserSecurityCoordinator;
import com.melralix.ui.dat.OptionsCoordinator;
import com.melralix.ui.dat.PreferenceCoordinator;
import com.melralix.ui.dat.SavedSearchCoordinator;
import com.melralix.ui.dat.SessTrackerCoordinator;
import com.melralix.ui.dat.UserCoordinator;
import com.melralix.ui.dat.UserSecurityCoordinator;
import com.melralix.ui.dat.exa.ExaCategoryCoordinator;
import com.melralix.ui.dat.exa.ExaSourceCoordinator;
import com.melralix.ui.domain.HitsPerPage;
import com.melralix.ui.domain.PreferenceType;
import com.melralix.ui.domain.SessTracker;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.domain.SupportedQueryLanguage;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.ServletContextHelper;
import com.melralix.ui.util.log.Logger;

import java.io.InputStream;

import javax.faces.context.ExternalContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.lang.StringUtils;

/**
 * Startup initialization java class for the application
 * 
 */
public class InitializerContextListener implements ServletContextListener, HttpSessionListener
{
	/**
	 * Set during context startup and used by the session callbacks to store session trackers.
	 */
	private SessTrackerCoordinator	_sessTracker;

	private Config _config = null;

	/**
	 * Context-created initialization Method
	 */
	public void contextInitialized(ServletContextEvent event)
	{
		ServletContext servletContext = event.getServletContext();

		// The revision file is read only when the main configuration loaded.
		InputStream configInput = servletContext.getResourceAsStream("/WEB-INF/config.properties");
		_config = new Config(servletContext);
		boolean errorLoading = !_config.loadConfig(configInput);

		if (!errorLoading)
		{
			errorLoading = !_config.readRevision(servletContext.getResourceAsStream("/WEB-INF/revision.properties"));
		}

		// errorLoading covers reading the property files; errorConfig covers failures while
		// building the coordinators and options.
		boolean errorConfig = false;
		String msg = "";
		DatAdapter adapter;
		IUserSecurityCoordinator userSecurity;
		IPreferenceCoordinator preferCoord;
		IOptionsCoordinator options;
		if (!errorLoading)
		{
			try
			{
				Logger.log(servletContext, "Initializing the web application...");

				// make the config object available in the servlet context:
				servletContext.setAttribute("appConfig", _config);

				_sessTracker = new SessTrackerCoordinator(_config);
				// make it accessible for later use:
				servletContext.setAttribute("trkrSess", _sessTracker);

				// user security coordinator:
				userSecurity = new UserSecurityCoordinator(_config);
				servletContext.setAttribute("userSecurityCoordinator", userSecurity);

				// create user coordinator:
				adapter = (DatAdapter) ServletContextHelper.getComponent(servletContext, "userCoordinator", _config.getUserCoord());
				// Without a user coordinator, startup stops here. Only "ErrorConfig" is set, and
				// no later coordinators, options or defaults are registered.
				if (adapter == null)
				{
					servletContext.setAttribute("ErrorConfig", "Could not access to users' database!");
					return;
				}
				else
				{
					((UserCoordinator) adapter).setSecurityCoordinator(userSecurity);
				}

				adapter.setConfig(_config);

				// user preference coordinator:
				preferCoord = new PreferenceCoordinator(_config);
				servletContext.setAttribute("preferenceCoordinator", preferCoord);

				// options coordinator:
				options = new OptionsCoordinator(_config);

				servletContext.setAttribute("optCoordinator", options);

				// adding a source coordinator to be available across all apps:
				servletContext.setAttribute("sourceCoord", new ExaSourceCoordinator());

				// adding a category refine coordinator to be available across all apps:
				servletContext.setAttribute("catRefineCoord", new ExaCategoryCoordinator());

				// saved search coordinator
				servletContext.setAttribute("savedSearchCoordinator", new SavedSearchCoordinator(_config));

				// set Http URL of the search engine to be used by hit view:
				PreferenceType.add("searchUrl", _config.getSearchEngineUrl().toString());
				PreferenceType.add("suggestEmail", _config.getSuggestionEmail());

				// check the data driver
				DatAdapter.checkDataDriver();

				// retrieve languages
				SupportedQueryLanguage.initEnumManager(options.getLanguages(false));
				// retrieve hits per page option
				HitsPerPage.initEnumManager(options.getHitsPerPage(false));
				// retrieve sort types option
				SortType.initEnumManager(options.getSortTypes(false));

				// retrieve security category id
				PreferenceType.add("securCatId", options.getParameterString("securCatId", false));

				// retrieve saved search maximum option
				PreferenceType.add("numSavedSearches", options.getParameterString("numSavedSearches", false));
				
				// retrieve default number of surrounding words option
				PreferenceType.add("numSurroundMatch", options.getParameterString("numSurroundMatch", false));

				// retrieve number of options
				PreferenceType.add("numOptions", options.getParameterString("numOptions", false));
				// if anonymous login is enabled
				String anonymousLogin = options.getParameterString("anonymousLogin", true);
				// The attribute is registered only for a non-empty value.
				if (StringUtils.isNotEmpty(anonymousLogin))
				{
					servletContext.setAttribute("anonymousLogin", anonymousLogin);
				}
			}
			catch (ObjectNotFoundException ex)
			{
				msg = ex.getMessage();
				errorConfig = true;
			}
			catch (DataStoreException ex)
			{
				msg = ex.getMessage();
				errorConfig = true;
			}
		}
		else
		{
			msg = _config.getError();
		}

		if (errorLoading || errorConfig)
		{
			// An empty message is replaced with a generic one, so "error" always has text.
			if (msg.length() == 0)
			{
				msg = "Error loading initial information. The system will "
				        + "use default information for configuration.";
			}
			servletContext.setAttribute("error", msg);

			// Defaults are applied only after a configuration error, not when the property files
			// failed to load.
			if (errorConfig)
			{
				// assign default values for unconfigured configuration
				initDefault();
			}
		}
		else
		{
			Logger.log(servletContext, "Initialization complete...");
		}
	}

	/**
	 * Each manager is given defaults only if it was not already initialized.
	 */
	private void initDefault()
	{
		// retrieve languages
		if (SupportedQueryLanguage.getEnumManager() == null)
		{
			SupportedQueryLanguage.initDefault();
		}
		// retrieve hits per page options
		if (HitsPerPage.getEnumManager() == null)
		{
			HitsPerPage.initDefault();
		}
		// retrieve sort types options
		if (SortType.getEnumManager() == null)
		{
			SortType.initDefault();
		}
	}

	/**
	 * Called by the Servlet container during context destruction.
	 * This method will be called when the Web application is about to shutdown.
	 */
	public void contextDestroyed(ServletContextEvent event)
	{
		if (_sessTracker != null)
			_sessTracker = null;
	}

	/**
	 * Called by the Servlet container during session creation.
	 */
	public void sessionCreated(HttpSessionEvent se)
	{

		addSession(se.getSession());
	}

	/**
	 * Called by the Servlet container during session destruction.
	 */
	public void sessionDestroyed(HttpSessionEvent se)
	{

		updateSession(se.getSession());
	}

	private SessTrackerCoordinator getSessTracker()
	{
		return _sessTracker;
	}

	/**
	 * Does nothing when no JSF external context is available, or when a failed start-up left no
	 * session tracker coordinator. A session gets at most one tracker, stored under
	 * "sess-tracker". If storing it fails, the error is logged and the tracker stays on the session.
	 */
	private void addSession(HttpSession session)
	{
		ExternalContext context = FacesContextHelper.getExternalContext();
		if (context == null || getSessTracker() == null)
			return;

		// create a session tracker:
		SessTracker tracker = (SessTracker) session.getAttribute("sess-tracker");
		if (tracker == null)
		{
			tracker = new SessTracker(session.getId());

			// assign the session-tracker to this session:
			session.setAttribute("sess-tracker", tracker);

			// add the tracker to the tracker's repository:
			try
			{
				getSessTracker().addSessTracker(tracker);
			}
			catch (DataStoreException ex)
			{
				Logger.logError(session.getServletContext(), ex.getMessage());
			}
		}
	}

	/**
	 * The tracker is cleared and removed only after the repository update succeeds. On failure it
	 * is left on the session.
	 */
	private void updateSession(HttpSession session)
	{
		SessTracker tracker = (SessTracker) session.getAttribute("sess-tracker");
		if (tracker != null)
		{
			// update the tracker in the tracker's repository:
			try
			{
				getSessTracker().updateSessTracker(tracker);

				// clear the tracker and remove it from the session:
				tracker.clear(true);
				tracker = null;
				session.removeAttribute("sess-tracker");
			}
			catch (DataStoreException ex)
			{
				Logger.logError(session.getServletContext(), ex.getMessage());
			}
		}
	}
}
