package com.melralix.ui.control;

import com.melralix.ui.event.LoginListener;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LoginController extends BaseController {

	// VARIABLES -----------------------------------------------------------------------------

	protected static String SESSIONEXPIRED = "sessionexpired";
	private boolean _isSessionExpired = false;
	private String _errors = "";
	private String _loginName;
	private String _password;
	private List<LoginListener> _loginListeners = null;

	// GETTERS -------------------------------------------------------------------------------

	/**
	 * Return true if there are errors
	 * @return hasErrors
	 */
	public boolean isError() {
		return StringUtils.isNotEmpty(_errors);
	}

	/**
	 * Get the errors associated with the login page
	 * @return the error string, if any, examine the error property
	 */
	public String getErrors() {
		return _errors;
	}

	/**
	 * Set an error based on something external to this bean
	 */
	public void setErrors(String errors) {
		_errors = errors;
	}

	/**
	 * Return whether or not the user's session has expired.
	 * @return isSessionExpired
	 */
	public boolean isSessionExpired() {
		//render this each time we get it
		setSessionExpired(FacesContextHelper.hasParam(SESSIONEXPIRED));
		// set the error string empty
		setErrors("");
		// get any error messages for login
		String errors = (String) FacesContextHelper.getComponent("#{applicationScope.ErrorConfig}", String.class);
		if (StringUtils.isNotEmpty(errors))
		{
			Logger.logError(FacesContextHelper.getFacesContext(), errors);
			setErrors(errors);
		}
		return _isSessionExpired;
	}

	/**
	 * Set the flags for the session information
	 * @param isSessionExpired
	 */
	public void setSessionExpired(boolean isSessionExpired) {
		_isSessionExpired = isSessionExpired;
	}

	public List<LoginListener> getLoginListeners() {
		return _loginListeners;
	}

	public synchronized void addLoginListener(LoginListener l) 
	{
		if (_loginListeners == null)
		{
			_loginListeners = new ArrayList<LoginListener>();
		}
		_loginListeners.add(l);
	}
	
	public void setLoginName(String loginName) { _loginName = loginName; }

	public String getLoginName() { return _loginName; }

	public void setPassword(String password) { _password = password; }

	public String getPassword() { return _password; }

	// PUBLIC METHODS ------------------------------------------------------------------------

	/**
	 * Login is not supported by this controller.
	 * @return never returns, always throws
	 */
	public String login()
	{
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	/**
	 * Logout is not supported by this controller.
	 */
	public String logout()
	{
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}
}
