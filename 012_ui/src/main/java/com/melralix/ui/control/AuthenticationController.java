/*
 * Authenticates a user against a security service and ends the session on logout. The constructor
 * checks the customization service, copies its display settings into the session and reports any
 * application-scoped error. login() works in a fixed order: it stops on earlier errors, notifies
 * login listeners, then finds and configures the security service and its coordinators and sets up
 * its parameters. It then checks the credentials and the operation permission, writes a cookie and
 * a page statistic, and finally notifies the search controller. logout() records a page, notifies
 * listeners and invalidates the session, and two helpers send raw HTTP requests through a request
 * service.
 */
package com.melralix.ui.control;

import com.melralix.ui.control.xml.XmlSearchController;
import com.melralix.ui.dat.Config;
import com.melralix.ui.dat.IUserCoordinator;
import com.melralix.ui.dat.IUserSecurityCoordinator;
import com.melralix.ui.dat.PreferenceCoordinator;
import com.melralix.ui.dat.UserCoordinator;
import com.melralix.ui.dat.UserSecurityCoordinator;
import com.melralix.ui.domain.SecurityGroup;
import com.melralix.ui.domain.SessTracker;
import com.melralix.ui.event.LoginEvent;
import com.melralix.ui.event.LoginListener;
import com.melralix.ui.service.CustomizationService;
import com.melralix.ui.service.http.HttpHelper;
import com.melralix.ui.service.http.HttpRequestServiceBase;
import com.melralix.ui.service.http.HttpSecurityService;
import com.melralix.ui.util.CalendarHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.ServletContextHelper;
import com.melralix.ui.util.log.Logger;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of the authentication controller used to authenticate a user and log them out.
 * It holds the user name and password that the user enters in the login dialog. 
 */
public class AuthenticationController extends LoginController {

    /**
     * Constructs an instance with error settings initialized.
     */
    public AuthenticationController() {
        // The error is cleared first so an instance starts with no stale message; a customization
        // error then ends construction before the session is touched.
        setErrors("");
        CustomizationService service = getCustomService();
        if (service.isError()) {
            setErrors(Info.getDisplayString(service.getError()));
            return;
        } 
        // updateSession does nothing for a null session, so having no session is tolerated here.
        HttpSession sess = FacesContextHelper.getSession(false);
        updateSession(sess, service);
        setSessionExpired(FacesContextHelper.hasParam(SESSIONEXPIRED));
        // The "error" entry takes precedence; "ErrorConfig" is read only when it is empty, so at
        // most one of the two messages is reported.
        String errors = (String)FacesContextHelper.getComponent("#{applicationScope.error}", String.class);
        if (StringUtils.isEmpty(errors)) {
            errors = (String)FacesContextHelper.getComponent("#{applicationScope.ErrorConfig}", String.class);
        }
        if (StringUtils.isNotEmpty(errors)) {
            Logger.reportError(FacesContextHelper.getFacesContext(), errors, true);
        }
    }
    /**
     * Logs in using the supplied userId and password. If successful, the user is validated and
     * counter is set accordingly. Otherwise the error message is set to the supplied error message.
     * 
     * @return a string indicating success or failure
     */
    @Override
    public String login() { 
        // A constructor-time error or an application-scoped error ends login before any listener
        // is notified or the service is touched.
        if (isError()) {
            return "failure";
        }
        String errors = (String)FacesContextHelper.getComponent("#{applicationScope.error}", String.class);
        if (StringUtils.isNotEmpty(errors)) {
            return "failure";
        }
        FacesContext facesContext = FacesContextHelper.getFacesContext();
        
        // Listeners get a null event before anything changes; synchronizing on this controller
        // serializes the walk over the list with the other synchronized blocks of the same
        // instance.
        synchronized(this) {      
            List<LoginListener> loginListeners = getLoginListeners();
            if (loginListeners != null) {
                for (LoginListener listener : loginListeners) {
                    //only send event before changing user
                    listener.userLoginBeforeChanged(null);
                }
            }
        }
        
        Logger.logDebug("Executing AuthenticationController.login()");
        HttpSecurityService service = (HttpSecurityService)getSecurityService();
        Config config = FacesContextHelper.getConfig();
        
        HttpSession session = FacesContextHelper.getSession();
        // When no security service is set, one is looked up under "securSer" using the configured
        // service name; if that also fails, login fails with ErrorBadLogin.
        if (service == null) {
            service = (HttpSecurityService)ServletContextHelper.getComponent(session, 
                    "securSer", config.getSecurityService());
            if (service == null) {
                Logger.reportError(facesContext, "ErrorBadLogin", true);
                return "failure";
            }
        }
        // A failure to set the security type is reported and logged but does not end login;
        // authentication continues.
        try {
            service.setSecurityType(config.getSecurityType());
        } catch (com.melralix.security.SecurityException ex) {
            Logger.reportError(facesContext, Info.getDisplayString("ErrorBadLogin"), false);
            Logger.logError(ex.toString());
        }
        
        // Coordinators are filled from application scope only when absent, so ones that were set
        // earlier are kept.
        if (service.getUserCoordinator() == null) {
            service.setUserCoordinator((IUserCoordinator)FacesContextHelper.getComponent(
                    "#{applicationScope.userCoordinator}", UserCoordinator.class));
        }
        if (service.getUserSecurityCoordinator() == null) {
            service.setUserSecurityCoordinator((IUserSecurityCoordinator)FacesContextHelper.getComponent(
                "#{applicationScope.userSecurityCoordinator}", UserSecurityCoordinator.class));
        }
        
        // Parameters are set up only while the service has none yet; otherwise the existing visit
        // is dropped, so the check below starts with no visit left from before.
        List lst = (List)service.getParams();
        if(lst == null) {
            try {
                service.initParams(session, config, FacesContextHelper.getComponent(
                        "#{applicationScope.preferenceCoordinator}", PreferenceCoordinator.class));
            } catch (Exception ex) {
                //initialization failures end the login
                Logger.reportError(facesContext, Info.getDisplayString("ErrorBadLogin"), false);
                Logger.logError(ex.toString());
                return "failure";
            }    
        } else {
            service.setVisit(null);
        }
        String login = getLoginName();
        Logger.logDebug("Authenticating ...");
        // The service's own message, when present, is shown instead of the generic ErrorBadLogin
        // text.
        if(!service.isValid(login, getPassword(), config)){
            String msg = service.getMessage();
            if (StringUtils.isNotEmpty(msg)) {
                Logger.reportError(facesContext, msg, false);
            } else {
                Logger.reportError(facesContext, 
                        Info.getDisplayString("ErrorBadLogin"), false);
            }
            return "failure";
        }
        Logger.logDebug("Completed authentication");       
        // Valid credentials are not enough: the user must also hold the operation permission, or
        // the login fails.
        if (!service.isPermitted(SecurityGroup.PERMISSIONS_OPERATION)) {
            Logger.reportError(facesContext, 
                    Info.getDisplayString("ErrorOperPermission"), true);
            return "failure";
        } 
        Logger.logDebug("Adding statistic info ...");
        
        HttpServletResponse response = FacesContextHelper.getResponse();
        // The expiry passed with this cookie is computed by CalendarHelper from a ten-minute
        // offset.
        HttpHelper.addCookie(response, "logout_manually", "1",
                CalendarHelper.getDate(Calendar.MINUTE, 10));
        SessTracker.addPage(FacesContextHelper.getRequest(), response, login);
        Logger.logDebug("Completed adding statistic info");
        
        //fire event after everything has been setup
        synchronized(this) {
            // Only the search controller gets the after-login event, which carries the service. It
            // is sent after the cookie and statistics are written, and this step is skipped if no
            // such bean exists.
            XmlSearchController search = (XmlSearchController)FacesContextHelper.getComponent(
                    "#{exaSearch}", XmlSearchController.class);
            if (search != null) {
                search.userLoginAfterChanged(new LoginEvent(service));
            }            
        }
    	return "success";
    }
    /**
     * Invalidates the current session. All cached data and credentials will be erased. 
     *       
     * @return the string indicating logout completed successfully
     */
    @Override
    public String logout() {
        // The page is recorded before the session is invalidated, while the request still belongs
        // to the logged-in session.
        HttpServletResponse resp = FacesContextHelper.getResponse();
        SessTracker.addPage(FacesContextHelper.getRequest(), resp);
        //fire event before change information
        synchronized(this) {
            // Listeners are told before invalidation so they can still read session state.
            List<LoginListener> loginListeners = getLoginListeners();
            if (loginListeners != null) {
                for (LoginListener listener : loginListeners) {
                    listener.userBeforeLogout(null);
                }
            }            
        }
        FacesContext facesContext = FacesContextHelper.getFacesContext();
        Logger.logDebug(facesContext, "Executing AuthenticationBean.logout()");
     
        // getSession(false) does not create a session; with none there is nothing to invalidate,
        // and "logout" is returned either way.
        HttpSession session = (HttpSession)facesContext.getExternalContext().getSession(false);
        if (session != null) {
            session.invalidate();
        }
        return "logout";
    }
    
    /**
     * Test of request
     * @param url the url
     */
    protected void test(String url) {
        // Sends a GET carrying a fixed form-encoded body; the response is ignored, and an
        // IOException is reported under ErrorAccessMediaService.
        HttpRequestServiceBase service = new HttpRequestServiceBase();
        service.setLinkAddress(url);
        service.setContentType("text/html; charset=UTF-8");
        service.setMethod("GET");
        try {
            String data = "emxSuiteDirectory=engineeringcentral&AppendParameters=true" 
                + "&objectId=60174.65398.31984.9553";
            
            service.request(data);
            
        } catch (IOException ex) {
            Logger.reportError(FacesContext.getCurrentInstance(), 
                    "ErrorAccessMediaService", ex);
        }                
    }
    /**
     * Log into the supplied site
     * 
     * @param url the url inquiry for
     * @return true if logged into the supplied site
     */
    protected boolean loginTo(String url) {
        HttpRequestServiceBase service = new HttpRequestServiceBase();
        service.setLinkAddress(url);
        service.setContentType("application/x-www-form-urlencoded");
        service.setMethod("POST");
        try {
            // Success here means only that the response body is non-empty; an IOException is
            // reported and the method then returns false.
            String response = service.request("login_name=demo_user&login_password=PASSWORD_PLACEHOLDER");
            return (StringUtils.isNotEmpty(response));
        } catch (IOException ex) {
            Logger.reportError(FacesContext.getCurrentInstance(), 
                    "ErrorAccessMediaService", ex);
        }   
        return false;
    }
    /**
     * Erases the cookies used during the current session.
     * 
     * @param response the http servlet response object
     */
    private void eraseCookies(HttpServletResponse response) {
        // Both cookie names are erased, including "logout_manually", which login() writes.
        HttpHelper.eraseCookie(response, "logout_manually");
        HttpHelper.eraseCookie(response, "reload_needed");
    }       
}
