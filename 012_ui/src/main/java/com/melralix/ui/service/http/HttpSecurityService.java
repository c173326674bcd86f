package com.melralix.ui.service.http;

import com.melralix.ui.dat.Config;
import com.melralix.ui.dat.IPreferenceCoordinator;
import com.melralix.ui.dat.IUserCoordinator;
import com.melralix.ui.dat.IUserSecurityCoordinator;
import com.melralix.ui.dat.SearchCriteriaCoordinator;
import com.melralix.ui.domain.SecurityGroup;
import com.melralix.ui.domain.User;
import com.melralix.ui.domain.Visit;
import com.melralix.ui.event.CredentialChangeListener;
import com.melralix.ui.event.CredentialChangedEvent;
import com.melralix.ui.event.SecureRolesChangedEvent;
import com.melralix.ui.event.SecureRolesChangedListener;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.service.SecurityService;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.ServletContextHelper;
import com.melralix.ui.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

/** Provides interface of custom security service object.
 */
public class HttpSecurityService implements SecurityService, CredentialChangeListener, SecureRolesChangedListener
{
	public static final String SECURITY_TOKEN = "_securityToken";
	
	public static final int SECURITY_STATUS_INVALID              = 0;
	public static final int SECURITY_STATUS_VALID                = 1;
	public static final int SECURITY_STATUS_INVALID_LOGIN        = -1;
	public static final int SECURITY_STATUS_INVALID_LOGINPASSWORD= -2;
	public static final int SECURITY_STATUS_VALID_LOGIN          = 2;
	public static final int SECURITY_STATUS_VALID_LOGINPASSWORD  = 3;
	
	private String _securityType;
	
	private IUserCoordinator _userCoord = null;
	private IUserSecurityCoordinator _userSecurCoord = null;
	private Visit _visit                = null;
	
	/**
	 * Validity and invalidity flags are kept independently of each other; reset clears all four
	 * together with the message.
	 */
	private boolean _loginValid = false;
	private boolean _pwValid    = false;
	private boolean _loginInvalid = false;
	private boolean _pwInvalid    = false;
	
	private String _msg			= null;
	
	protected Object _params       = null;
	
	/**
	 * Gets the security type.
	 * 
	 * @return the security type.
	 * 
	 * @see #setSecurityType(String)
	 */
	public String getSecurityType() {
		return this._securityType;
	}
	
	/**
	 * Sets the security type.
	 * 
	 * @param securityType the security type.
	 * 
	 * @see #getSecurityType()
	 */
	public void setSecurityType(String securityType) {
		this._securityType = securityType;
	}
	
	/**
	 * Returns the validity of login name.
	 * 
	 * @return true: if the login name is valid; otherwise return false.
	 */
	public boolean isLoginValid() {
		return this._loginValid;
	}
	
	/**
	 * Sets the validity of login name
	 * 
	 * @param loginValid the validity for login name.
	 */
	public void setLoginValid(boolean loginValid) {
		this._loginValid = loginValid;
	}
	
	/**
	 * Returns the validity of password.
	 * 
	 * @return true: if the password is valid; otherwise return false.
	 */
	public boolean isPasswordValid() {
		return _pwValid;
	}
	
	/**
	 * Sets the validity of password.
	 * 
	 * @param pwValid the validity of password.
	 */
	public void setPasswordValid(boolean pwValid) {
		this._pwValid = pwValid;
	}
	
	/**
	 * Returns the invalidity of login name.
	 * 
	 * @return true: if the login name is invalid; otherwise return false.
	 */
	public boolean isLoginInvalid() {
		return this._loginInvalid;
	}
	
	/**
	 * Sets the invalidity of the login name.
	 * 
	 * @param loginInvalid the invalidity of the login name.
	 */
	public void setLoginInvalid(boolean loginInvalid) {
		this._loginInvalid = loginInvalid;
	}
	
	/**
	 * Returns the invalidity of password.
	 * 
	 * @return true: if the password is invalid; otherwise return false.
	 */
	public boolean isPasswordInvalid() {
		return this._pwInvalid;
	}
	
	/**
	 * Sets the invalidity of the password.
	 * 
	 * @param pwInvalid the invalidity of the password
	 */
	public void setPasswordInvalid(boolean pwInvalid) {
		this._pwInvalid = pwInvalid;
	}
	
	/**
	 * Reflects only the password flag. isValid(login, password, param) sets it on success, and
	 * only setPasswordValid or reset change it afterwards.
	 */
	public boolean isValid() {
		return isPasswordValid();
	}
	
	/**
	 * Whether the login name and password pair is valid.
	 * 
	 * @param login name.
	 * @param password
	 * @return true: if the login name and password pair is valid; otherwise return false.
	 */
	public boolean isValid( String login, String password, Object param ) {
    	User user = null;
    	
    	try {
    		// Any exception from the lookup, including a missing user coordinator, yields false
    		// and stores its message for display.
    		user = getUserCoordinator().getUser( login, password );		
    	}
    	catch( Exception ex ) {
    		setMessage( ex.getMessage() );
    		Logger.logError(ex.toString());
    		return false;
    	}
    	
    	// An unknown login and password pair returns false without touching the flags or the
    	// message.
    	if( user == null ) {
    		return false;
    	}
    	else {
    		Visit visit = getVisit();
    		
    		// The visit is created on the first successful login. An existing visit keeps its
    		// other state and only gets the new user.
    		if( visit == null ) {
    			visit = new Visit();
    			setVisit(visit);
    		}
    		
    		visit.setUser(user);
    		// Groups are null when no security coordinator is set or loading fails, and
    		// isPermitted then denies everything for this user.
    		user.setSecurities( getSecurityGroups( user.getId(), true ) );
    		
    		setPasswordValid(true);
    		
    		return true;
    	}
    }
    
    /**
     * gets the message.
     * 
     * @return the message.
     * 
     * @see #setMessage(String)
     */
    public String getMessage() {
    	return _msg;
    }
    
    /**
     * Sets the message.
     * 
     * @param msg  the message.
     * 
     * @see #getMessage()
     */
    public void setMessage( String msg ) {
    	this._msg = msg;
    }
    
    public void processCredentialChanged( CredentialChangedEvent event ) {
    	setVisit( event.getVisit() );
    }
    
    public void processSecureRolesChanged( SecureRolesChangedEvent event ) {
    	throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }
    
    /**
     * Sets the visit information.
     * 
     * @param visit encapsulates visit information.
     * 
     * @see #getVisit()
     */
    public void setVisit( Visit visit ) {
    	this._visit = visit;
    }
    
    /**
     * Gets the visit information.
     * 
     * @return the visit information object.
     * 
     * @see Visit
     * @see #setVisit(Visit)
     */
    public Visit getVisit() {
    	return this._visit;
    }
    
    /**
     * Gets the current login user.
     * 
     * @return the user object if the visit object isn't null and login user is valid; otherwise return null.
     * 
     * @see User
     */
    public User getUser() {
    	if( this._visit == null ) {
			return null;
		}
		
		return _visit.getUser();
    }
    
    public boolean isPermitted( long permissions ) {
    	User user = getUser();
    	
    	if( user == null ) {
    		return false;
    	}
    	
    	List<SecurityGroup> grps = user.getSecurities();
    	
    	if( grps == null ) {
    		return false;
    	}
    	
    	for( SecurityGroup grp : grps ) {
    		// All requested bits must be present in a single group; bits spread over several
    		// groups do not combine. E.g. a request for 0x6 passes with a group holding 0x7 but
    		// fails with groups holding 0x2 and 0x4. A request for 0 passes for any user with at
    		// least one group.
    		if( ( grp.getPermissions() & permissions ) == permissions ) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Gets the user coordinator.
     * 
     * @return the user coordinator.
     * 
     * @see #setUserCoordinator(IUserCoordinator)
     * @see IUserCoordinator
     */
    public IUserCoordinator getUserCoordinator() {
    	return _userCoord;
    }
    
    /**
     * Sets the user coordinator.
     * 
     * @param userCoord the user coordinator.
     * 
     * @see #getUserCoordinator()
     * @see IUserCoordinator
     */
    public void setUserCoordinator(IUserCoordinator userCoord) {
    	_userCoord = userCoord;
    }
    
    /**
     * Gets the user security coordinator.
     * 
     * @return the user security coordinator.
     * 
     * @see #setUserSecurityCoordinator(IUserSecurityCoordinator)
     */
    public IUserSecurityCoordinator getUserSecurityCoordinator() {
    	return _userSecurCoord;
    }
    
    /**
     * Sets the user security coordinator.
     * 
     * @param userSecurCoord the user security coordinator.
     * 
     * @see #getUserSecurityCoordinator()
     * @see IUserSecurityCoordinator
     */
    public void setUserSecurityCoordinator(IUserSecurityCoordinator userSecurCoord) {
    	this._userSecurCoord = userSecurCoord;
    }
    
    /**
     * Sets the parameters for the initialization.
     * Expects the http session, the configuration and the preference coordinator.
     * 
     * @param params initialization parameters.
     * @exception InstantiationException if any instantiation problems
     * @exception IllegalAccessException No access to create exception
     * 
     * @see #getParams
     */
    public void initParams(Object ... params) throws InstantiationException, IllegalAccessException {
    	// Expects exactly this order: [0] HttpSession, [1] Config, [2] IPreferenceCoordinator.
    	// Fewer arguments throw ArrayIndexOutOfBoundsException, and other types throw
    	// ClassCastException.
    	HttpSession session    = (HttpSession)params[0];
    	Config config          = (Config)params[1];
    	IPreferenceCoordinator prefer = (IPreferenceCoordinator)params[2];
    	
    	List<Object> lst = new ArrayList<Object>();
    	
    	SearchCriteriaCoordinator coord = (SearchCriteriaCoordinator)ServletContextHelper.getComponent( session, "criteriaCoordinator", SearchCriteriaCoordinator.class );
    	
    	coord.setClass( config.getSearchCriteria() );
    	coord.init();
    	
    	lst.add( coord );
    	
    	HttpSearchService searchService = (HttpSearchService)ServletContextHelper.getComponent( session, "searchService", config.getSearchService()  );
    	// Wires the search service back to this object, so a search service built on
    	// HttpSecureRequestService reads its user and preference from this service's visit.
    	searchService.setSecurityService( this );
    	searchService.setPreferenceCoordinator( prefer );
    	searchService.setIncludedSecurityTokens( config.isIncludedSecurityTokens() );
    	
    	
    	lst.add( searchService );
    	
    	// The stored list holds the criteria coordinator first and the search service second.
    	setParams(lst);
    }
    
    /**
     * Gets the parameters set during initialization.
     * 
     * @return initialization parameters.
     * 
     * @see #setParams
     */
    public Object getParams() {
    	return this._params;
    }
    
    /**
     * Sets the client parameters.
     * 
     * @param params parameters.
     * 
     * @see #getParams
     */
    public void setParams(Object params) {
    	this._params = params;
    }
    
    /**
     * Checks the 'see' credentials; not supported by this service.
     * 
     * @param args the parameters for the check.
     * @return never returns normally.
     * @throws UnsupportedOperationException always.
     */
    public int checkSeeCredentials(Object args) {
    	throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }
    
    /**
     * Checks the content credentials of a node; not supported by this service.
     * 
     * @param params additional parameters for the checking.
     * @return never returns normally.
     * @throws UnsupportedOperationException always.
     */
    public boolean checkSeeContentCredentials(Object params) {
    	throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }
    
    /**
     * Visit and params are kept; only the validation flags and the message are cleared.
     */
    protected void reset() {
    	_loginValid = false;
    	_pwValid    = false;
    	_loginInvalid  = false;
    	_pwInvalid     = false;
    	_msg		= null;
    }
    
    protected String getErrorMessage(Exception ex) {
		return ex.getMessage();
	}
	
    private List<SecurityGroup> getSecurityGroups( int user_id, boolean updated ) {
		IUserSecurityCoordinator coord = getUserSecurityCoordinator();
		
		if( coord == null ) {
			return null;
		}
		
		try {
			// A DataStoreException is swallowed and reported as null, the same result as a missing
			// coordinator or missing group ids.
			List<Integer> ids = coord.getSecurityGroupIds( user_id, true );
			
			if( ids == null ) {
				return null;
			}
			
			return coord.getSecurityGroups( ids, updated );
		}
		catch( DataStoreException ex ) {
			return null;
		}
	}
}
