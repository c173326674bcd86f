package com.melralix.ui.service.http;

import com.melralix.common.security.SecuritySource;
import com.melralix.innovator.authentication.InnovatorAuth;
import com.melralix.innovator.authentication.exception.InnovatorAuthException;
import com.melralix.innovator.authentication.exception.InvalidInnovatorUserException;
import com.melralix.security.SecuritySourceAD;
import com.melralix.ui.dat.Config;
import com.melralix.ui.domain.User;
import com.melralix.ui.domain.Visit;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** * <p>Title: HttpTokenSecurityService</p> * <p>Description: HttpTokenSecurityService is a token based security service.</p> */
public class HttpTokenSecurityService extends HttpSecurityService {

	public final static String SECURIRY_WIN_PREFIX = "windows:";

	public final static String SECURITY_GROUP_EVERYONE = "Everyone";

	/** * Gets security tokens */
	public Object getSecurityTokens() {
		return _securityTokens;
	}

	/** * Sets security tokens * @param securityTokens */
	public void setSecurityTokens(Object securityTokens) {
		this._securityTokens = securityTokens;
	}

	/** * Checks if the specified tokens have access to the records * @param params security tokens * @return true if the user can access the secured content, false otherwise */
	public boolean checkSeeContentCredentials(Object params) {
		String[] tokens = null;
		// Tokens may arrive as a String[] or a List; a null element ends the scan early. Anything
		// else is compared as one token.
		if (params instanceof String[]) {
			tokens = (String[]) params;
		} else if (params instanceof List) {
			List<String> lst = (List<String>) params;
			tokens = lst.toArray(new String[lst.size()]);
		}
		if (tokens != null) {
			for (String token : tokens) {
				if (token == null)
					break;
				if (isMatchedToken(token))
					return true;
			}
			return false;
		}
		// isMatchedToken throws a NullPointerException when no tokens were collected.
		if (isMatchedToken(params))
			return true;
		else
			return false;
	}

	/** * Checks if the current login in is valid. * * @return */
	public boolean isValid() {
		String securityType = getSecurityType();
		if (StringUtils.isEmpty(securityType))
			return false;
		if (securityType.equals("built-in")) { // Built-in security
			return super.isValid();
		}
		// External security
		return ((_securityTokens != null) && (isLoginValid() || isPasswordValid()));
	}

	/** * Validate the login/password against the corpus security source and set the valid flags. If login * and password are valid, setup the user in the visit. * * @return */
	public boolean isValid(String login, String password, Object param) {
		String securityType = getSecurityType();
		if (StringUtils.isEmpty(securityType)) // No security type is chosen
			return false;

		if (securityType.equals("built-in")) // Built-in security
			return super.isValid(login, password, param);

		// External security
		reset(); // Reset all security flags and messages before authentication
		// getSecuirtyCredentials returns the merged token map, or null when the primary source
		// failed to authenticate.
		Map<String, Object> args = (Map<String, Object>) getSecuirtyCredentials(login, password, param);
		if (args != null) {
			int ret = checkSeeCredentials(args); // Checks the credentials
			// checkSeeCredentials only ever returns 1 or 0 here, so reaching the code below means
			// a token was stored and both flags were set.
			if (ret == -1 || ret == -2 || ret == 0) { // Failed
				return false;
			}
			Visit visit = getVisit();
			if (visit == null) {
				visit = new Visit();
				setVisit(visit);
			}
			User user = visit.getUser();
			try {
				// The user is reloaded only when the visit has no user or holds a different login.
				if (user == null || !user.getUsername().equals(login)) {
					user = getUserCoordinator().getUser(login);
					if (user != null)
						visit.setUser(user);
				}
			} catch (Exception ex) {
				// A failed user lookup clears the message, logs the underlying cause when there is
				// one, and fails the login.
				setMessage(null);
				Throwable cause = ex.getCause();
				Logger.logError(cause == null ? ex.toString() : cause.toString());
				return false;
			}
			// The final answer is re-derived from the tokens and flags set by checkSeeCredentials.
			return isValid();
		}
		return false;
	}

	/** * Authenticates the external security data source credentials. * * @param params * External security tokens * @return return a status code */
	public int checkSeeCredentials(Object params) {
		if (params instanceof Map) {
			Map<String, Object> args = (Map<String, Object>) params;
			// The value is whatever the merge left under "_securityToken": a single String for one
			// token, a List or Collection for more.
			setSecurityTokens(args.get("_securityToken"));
			if (getSecurityTokens() != null) {
				setLoginValid(true);
				setPasswordValid(true);
				return 1;
			}
		}
		Logger.logDebug(Info.getDisplayString("NoSecurityToken"));
		return 0;
	}

	/** * Returns a flag indicate the user can access this corpus. * * @param permissions * @return */
	public boolean isPermitted(long permissions) {
		String securityType = getSecurityType();
		if (StringUtils.isEmpty(securityType)) // No security type is chosen
			return false;

		// The permissions value is not used in either branch.
		if (securityType.equals("built-in")) // Built-in security
			return super.isValid();

		// External security
		return isValid();
	}

	/** * Converts an exception to full error message. */
	protected String getErrorMessage(Exception ex) {
		Throwable cause = ex.getCause();
		if (cause != null) {
			if (cause instanceof UnknownHostException) {
				return MessageFormat.format(Info.getDisplayString("UnknownHost"), cause.getMessage());
			} else if (cause instanceof InvalidCredentialException) {
				return Info.getDisplayString("ErrorBadLogin");
			}
		}
		String exceptionMsg = ex.getMessage();
		if (exceptionMsg == null)
			return exceptionMsg;
		if (exceptionMsg.indexOf("LDAP: error code") != -1) {
			return Info.getDisplayString("ErrorBadLogin");
		} else if (exceptionMsg.indexOf("CouldNotAuthenticate") != -1) {
			// The rest of the message is taken after the marker and two separator characters. For
			// example, "CouldNotAuthenticate: jdoe" gives 20 + 2 = 22, leaving "jdoe".
			int len = "CouldNotAuthenticate".length() + 2;
			String cred = exceptionMsg.substring(len);
			return MessageFormat.format(Info.getDisplayString("CouldNotAuthenticate"), cred);
		} else if (exceptionMsg.indexOf("CredentialNotSet") != -1) {
			// "CredentialNotSet" is 16 characters, so the text from index 18 is kept.
			int len = "CredentialNotSet".length() + 2;
			String cred = exceptionMsg.substring(len);
			return MessageFormat.format(Info.getDisplayString("CredentialNotSet"), cred);
		} else if (exceptionMsg.indexOf("DuplicateEntries") != -1) {
			return Info.getDisplayString("ErrorBadLogin");
		} else if (exceptionMsg.equals("InvalidCredential")) {
			return Info.getDisplayString("ErrorBadLogin");
		}
		return exceptionMsg;
	}

	/** * Reset the object */
	protected void reset() {
		super.reset();
		if (_securityTokens != null) {
			// Clearing empties the list for every holder of the same reference, including the
			// token map it came from.
			if (_securityTokens instanceof List)
				((List<?>) _securityTokens).clear();

			_securityTokens = null;
		}
	}

	/** * Authenticates the corpus primary security source first, then any other. Note: If the primary security * data source failed to authenticate, security tokens will be null and the other sources are skipped. * * @return */
	protected Object getSecuirtyCredentials(String login, String password, Object param) {
		// param must be a Config, and the cast happens outside the try.
		Config config = (Config) param;
		Object sc = null;
		Map<String, Object> tokens = null;
		try {
			sc = config.getPrimarySecuritySource();
			tokens = getSecurityTokens(login, password, sc);
		} catch (com.melralix.security.SecurityException ex) {
			setMessage(getErrorMessage(ex));
			Throwable cause = ex.getCause();
			String msg = ex.toString();
			Logger.logError((cause != null ? cause.toString() : "") + (StringUtils.isNotEmpty(msg) ? ":" + msg : ""));
		} catch (Exception ex) {
			setMessage(ex.getMessage());
			Logger.logError(ex.toString());
		} finally {
			closeSource(sc);
		}

		// Other sources are asked only when the primary one produced a map. A failure in one
		// source is logged and the loop goes on to the rest.
		if (tokens != null) {
			Object[] otherScs = config.getOtherSecuritySources();
			for (int idx = 0; idx < otherScs.length; idx++) {
				try {
					Map<String, Object> temp = getSecurityTokens(login, password, otherScs[idx]);
					if (temp != null) {
						Object securityTokens = temp.get("_securityToken");
						if (securityTokens != null) {
							// A String result is merged as one token; anything else is treated as
							// a Collection of tokens.
							if (securityTokens instanceof String) { // Single
								// security
								// token
								addSecurityToken(tokens, "_securityToken", securityTokens.toString());
							} else { // Multi-security tokens
								addSecurityTokens(tokens, "_securityToken", (Collection<String>) securityTokens);
							}
						}
					}
				} catch (com.melralix.security.SecurityException ex) {
					Throwable cause = ex.getCause();
					String msg = ex.toString();
					Logger.logError((cause != null ? cause.toString() : "") + (StringUtils.isNotEmpty(msg) ? ":" + msg : ""));
				} catch (Exception ex) {
					Logger.logError(ex.toString());
				} finally {
					closeSource(otherScs[idx]);
				}
			}
		}
		return tokens;
	}

	private void closeSource(Object sc) {
		if (sc instanceof SecuritySourceAD) {
			try {
				((SecuritySourceAD) sc).close();
			} catch (Exception ex) {
				Logger.logError(ex.toString());
			}
		}
	}

	/**
	 * Joins the list entries with no separator and stops at the first null. A single String token
	 * yields an empty string.
	 */
	protected String getSecurityTokensString() {
		if (_securityTokens == null)
			throw new NullPointerException("Security tokens could not be null.");
		StringBuilder sb = new StringBuilder();
		if (_securityTokens instanceof List) {
			String[] securTokens = ((List<String>) _securityTokens).toArray(new String[((List<String>) _securityTokens).size()]);
			for (int idx = 0; idx < securTokens.length; idx++) {
				if (securTokens[idx] == null)
					break;
				sb.append(securTokens[idx]);
			}
		}
		return sb.toString();
	}

	private boolean isMatchedToken(Object token) {
		if (_securityTokens == null)
			throw new NullPointerException("Security tokens could not be null.");
		if (_securityTokens instanceof List) { // Multi-security tokens
			String[] securTokens = ((List<String>) _securityTokens).toArray(new String[((List<String>) _securityTokens).size()]);
			for (int idx = 0; idx < securTokens.length; idx++) {
				if (securTokens[idx].equals(token))
					return true;
			}
			return false;
		} else { // Single security token
			if (_securityTokens.equals(token)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/** * Gets security tokens depends on the security data source type */
	protected Map<String, Object> getSecurityTokens(String login, String password, Object sc) throws com.melralix.security.SecurityException, IOException, InvalidCredentialException {
		// Always returns a map, which stays empty when the source is none of the handled types.
		// Spaces in tokens become '+'.
		String prefix = SECURIRY_WIN_PREFIX;
		Map<String, Object> tokens = new HashMap<String, Object>();
		if (sc instanceof SecuritySource) { // Windows Authentication
			SecuritySource scWA = (SecuritySource) sc;
			String[] securityTokens = scWA.authenticate(login, password);
			for (int idx = 0; idx < securityTokens.length; idx++) {
				String securityToken = securityTokens[idx].trim();
				if (StringUtils.isNotEmpty(securityToken)) {
					// Only the part after the last backslash is kept, so "DOMAIN\j doe" becomes
					// "j+doe".
					String[] pairs = StringUtils.split(securityToken, "\\");
					addSecurityToken(tokens, "_securityToken", pairs[pairs.length - 1].replace(" ", "+"));
				}
			}
		} else if (sc instanceof InnovatorAuth) { // Innovator Authentication
			InnovatorAuth scInno = (InnovatorAuth) sc;
			try {
				List<String> securityTokens = scInno.authenticateUser(login, password, false);
				for (int idx = 0; idx < securityTokens.size(); idx++) {
					String securityToken = securityTokens.get(idx).trim();
					if (StringUtils.isNotEmpty(securityToken)) {
						addSecurityToken(tokens, "_securityToken", securityToken.replace(" ", "+"));
					}
				}
			} catch (InvalidInnovatorUserException ex) {
				// An invalid Innovator user is rethrown as InvalidCredentialException; other
				// Innovator failures become SecurityException.
				throw new InvalidCredentialException(ex.getMessage(), ex);
			} catch (InnovatorAuthException ex) {
				throw new com.melralix.security.SecurityException(ex.getMessage(), ex);
			}
		} else if (sc instanceof SecuritySourceAD) { // Active Directory Authentication
			// The AD token order is: the login, then "Everyone", then the SIDs, then the groups.
			addSecurityToken(tokens, "_securityToken", login.replace(" ", "+"));
			addSecurityToken(tokens, "_securityToken", SECURITY_GROUP_EVERYONE);
			SecuritySourceAD scAD = (SecuritySourceAD) sc;
			String sidStr = scAD.getUserSIDString(login, password); // Gets user SID
			String[] securityGroups = scAD.getSecurityGroups(); // Gets user list of security group
			if (StringUtils.isNotEmpty(sidStr)) {
				// A semicolon-separated SID string like "a;b" adds "windows:a" and "windows:b".
				String[] sids = StringUtils.split(sidStr, ";");
				for (int idx = 0; idx < sids.length; idx++) {
					addSecurityToken(tokens, "_securityToken", (prefix + sids[idx]));
				}
			}
			if ((securityGroups != null) && (securityGroups.length > 0)) {
				for (int idx = 0; idx < securityGroups.length; idx++) {
					addSecurityToken(tokens, "_securityToken", securityGroups[idx].replace(" ", "+"));
				}
			}
		}
		return tokens;
	}

	/** * Adds single security tokens * * @param tokens * @param key * @param securityToken */
	protected void addSecurityToken(Map<String, Object> tokens, String key, String securityToken) {
		// The first token is stored as a plain String, and the second turns the entry into an
		// ArrayList. Duplicates are kept.
		Object val = tokens.get(key);
		if (val != null) {
			if (val instanceof List) {
				((List<String>) val).add(securityToken);
			} else {
				List<String> arr = new ArrayList<String>();
				arr.add((String) val);
				arr.add(securityToken);
				tokens.put(key, arr);
			}
		} else {
			tokens.put(key, securityToken);
		}
	}

	/** * Adds multiple security tokens * * @param tokens * @param key * @param securityTokens */
	protected void addSecurityTokens(Map<String, Object> tokens, String key, Collection<String> securityTokens) {
		Object val = tokens.get(key);
		if (val != null) {
			if (val instanceof List) {
				((List<String>) val).addAll(securityTokens);
			} else {
				List<String> arr = new ArrayList<String>();
				arr.add((String) val);
				arr.addAll(securityTokens);
				tokens.put(key, arr);
			}
		} else {
			// The given collection is stored by reference, so later additions go into it.
			tokens.put(key, securityTokens);
		}
	}

	// Stores the user authentication token, such as, userName, SQL token or
	// security token
	private Object _securityTokens = null;
}
