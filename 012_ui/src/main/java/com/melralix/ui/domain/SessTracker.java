/*
 * Tracks visits per HTTP session. The static entry points find or create a SessTracker stored
 * under the session attribute "sess-tracker" and record the requested URI as a SessTrackerPage
 * keyed by URI and login. They push the tracker to the application-scope SessTrackerCoordinator
 * when a login is first set, and otherwise at most once every two minutes. Building a tracker from
 * a request also reads the client details and raises a visit count kept in a "VisitCount" cookie
 * that expires one year ahead. Instance methods that touch the page list are synchronized on the
 * tracker.
 */
package com.melralix.ui.domain;

import com.melralix.ui.dat.SessTrackerCoordinator;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.service.http.HttpHelper;
import com.melralix.ui.util.CalendarHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.HtmlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class SessTracker 
{
	private static final String VISIT_COUNT = "VisitCount";

	// Saves in application scope and is shared between users
	private static SessTrackerCoordinator _sessTracker = null;

	/**
	 * Resolves the coordinator through "#{applicationScope.trkrSess}" on the first call and keeps
	 * it in the static field, so later calls skip the lookup.
	 */
	public static SessTrackerCoordinator getSessTracker() { 
		if ( _sessTracker == null ) {
			_sessTracker = (SessTrackerCoordinator)FacesContextHelper.getComponent("#{applicationScope.trkrSess}", SessTrackerCoordinator.class);
		}
		return _sessTracker; 
	}
	
	/**
	 * Takes the session and request URI from the current faces context, not from req, and records
	 * the page with no login.
	 */
	public static void addPage(HttpServletRequest req, HttpServletResponse resp) {
		addPage(FacesContextHelper.getSession(), FacesContextHelper.getRequest().getRequestURI(), req, resp, null);
	}

	/**
	 * Returns the page entry for contextPath and login. A login is copied to the tracker only if
	 * it has none yet. A DataStoreException from the store is logged, and the page is still
	 * returned.
	 */
	public static SessTrackerPage addPage(HttpSession session, String contextPath, HttpServletRequest req, HttpServletResponse resp, String login) {
		SessTracker tracker = getSessionTrackerService(session, req, resp);
	    SessTrackerPage page = null;
	    if ( tracker != null ) {
	    	page = tracker.addPage(contextPath, login);
	    	boolean updated = false;
	    	if ( StringUtils.isNotEmpty(login) && StringUtils.isEmpty(tracker.getLogin()) ) {
	    		tracker.setLogin(login);
	    		updated = true;
	    	}
	    	// Because || short-circuits, needUpdated is not evaluated when a login was just set,
	    	// so a login-triggered write leaves the two-minute timer where it was.
	    	if ( updated || tracker.needUpdated() ) {
	    		try {
	    			getSessTracker().addSessTracker(tracker);
	    		}
	    		catch (DataStoreException ex) {
	    			Logger.logError(FacesContext.getCurrentInstance(), ex.getMessage());
	    		}
	    	}
	    }
	    return page;
	    
	}

	/**
	 * The first call for a session builds the tracker, which also writes the VisitCount cookie
	 * through resp. Later calls return the stored instance and ignore req and resp.
	 */
	public static SessTracker getSessionTrackerService(HttpSession session, HttpServletRequest req, HttpServletResponse resp) {
		SessTracker tracker = (SessTracker)session.getAttribute("sess-tracker");
	    if ( tracker == null ) {
	    	tracker = new SessTracker(session.getId(), req, resp);
	    	session.setAttribute("sess-tracker", tracker);
	    }
	    return tracker;
	}

	/**
	 * Returns null when no request has yet gone through the three-argument lookup for this
	 * session.
	 */
	public static SessTracker getSessionTrackerService(HttpSession session) {
		return (SessTracker)session.getAttribute("sess-tracker");
	}

	public static void updateSessTracker(SessTracker tracker) {
		try {
	    	getSessTracker().updateSessTracker(tracker);
		}
		catch (DataStoreException ex) {
			Logger.logError(FacesContext.getCurrentInstance(), ex.getMessage());
		}
	}

	/**
	 * Same as the two-argument form, but the page and, if still unset, the tracker get the given
	 * login.
	 */
	public static void addPage(HttpServletRequest req, HttpServletResponse resp, String login) {
		addPage(FacesContextHelper.getSession(), FacesContextHelper.getRequest().getRequestURI(), req, resp, login);
	}

    private String _id;
    private String _sessURL;
    private Date   _creation;
    private Date   _lastUpdated;
    private Date   _lastAccessed;
    private String _remoteAddr;
    private String _userAgent;
	private String _login;
    private int    _nvisits;
    private Date   _expires;
    private List<SessTrackerPage> _pages = new ArrayList();
    
    /**
     * Uses the request and response of the current faces external context when one exists;
     * otherwise init runs with null request and response.
     */
    public SessTracker(String sessId) { 
		ExternalContext ec = FacesContextHelper.getExternalContext();
		if ( ec != null ) {
			this.init(sessId, (HttpServletRequest)ec.getRequest(), (HttpServletResponse)ec.getResponse());
		}
		else {
			this.init(sessId, null, null);
		}
    }
    
    public SessTracker(String sessId, HttpServletRequest req, HttpServletResponse resp) { 
		this.init(sessId, req, resp);
	}

    public String getLogin() { return _login; }
    public void setLogin(String login) { _login = login; }
    
	/**
	 * _expires must be set before increaseVisitCount, because that method writes the cookie with
	 * it. The address, browser and URL stay null when req is null.
	 */
	protected void init(String sessId, HttpServletRequest req, HttpServletResponse resp) {
    	_id = sessId;

    	// maximum cookie visit track period is 1 year
    	_expires = CalendarHelper.getDate(Calendar.YEAR, 1);
    	increaseVisitCount(req, resp);

    	if ( req != null ) {
	    	_remoteAddr = req.getRemoteAddr();
	    	_userAgent = HtmlHelper.getBrowser( req.getHeader("User-Agent") );
	    	_sessURL = req.getRequestURI();
    	}
    	_creation = Calendar.getInstance().getTime();
	}

    /**
     * Rebuilds a tracker from stored values without reading a request or writing a cookie. A null
     * login becomes "not login yet", and _lastUpdated stays null, so the first needUpdated call
     * returns true.
     */
    public SessTracker(String sessId, String login, String sessURL, String remoteAddr, String userAgent, int nvisits, Date creation, Date lastAccessed) {
    	_id = sessId;
    	_login = login != null ? login : "not login yet";
    	_sessURL = sessURL;
    	_remoteAddr = remoteAddr;
    	_userAgent = userAgent;
    	_nvisits = nvisits;
    	_creation = creation;
    	_lastAccessed = lastAccessed;
    }

	/**
	 * Passing true sets the list to null. getPages then returns null, getLastAccessed falls back
	 * to the creation time, and addPage must no longer be called.
	 */
	public synchronized void clear(boolean destroyed) {
		if ( _pages != null ) {
			_pages.clear();
			if ( destroyed ) _pages = null;
		}
	}
    
	public String getId() { return _id; }
	public String getSessionURL() { return _sessURL; }
	public String getRemoteAddress() { return _remoteAddr; }
	public String getSessionUserAgent() { return _userAgent; }
	public int getVisitCount() { return _nvisits; }
	public String getCreation() { return CalendarHelper.getAsString(_creation); }
	public String getBrowser() { return _userAgent; }
	
	// Tells whether data should be saved on the repository; true at most every 2 minutes.
	public boolean needUpdated() {
		Date now = Calendar.getInstance().getTime();
		if ( _lastUpdated == null ) {
			_lastUpdated = now;
			return true;
		}
		long last = _lastUpdated.getTime();
		long cur  = now.getTime();
		// Worked example: with last = 0, cur = 120000 is not past the window and gives false; cur
		// = 120001 gives true and moves the mark to now.
		if ( last < cur - (1000*60*2) ) { // update every two minutes only
			_lastUpdated = now;
			return true;
		}
		return false;
	}
    
	/**
	 * Prefers a stored last-access date (set by the store constructor). Otherwise it uses the
	 * latest lastAccessed among the pages, and then the creation time.
	 */
	public synchronized String getLastAccessed() {
		if ( _lastAccessed != null ) return CalendarHelper.getAsString(_lastAccessed);
		if ( _pages == null || _pages.isEmpty() ) return getCreation();
		Date dt = null;
		for ( SessTrackerPage page : _pages ) {
			if ( page == null ) continue;
			if ( dt != null ) {
				if ( dt.compareTo(page.lastAccessed) < 0 ) {
					dt = page.lastAccessed;
				}
			}
			else {
				dt = page.lastAccessed;
			}
		}
		return dt != null ? CalendarHelper.getAsString(dt) : getCreation();
	}
	
	public void increaseVisitCount(HttpServletRequest req, HttpServletResponse resp) {
		Cookie cookie = HttpHelper.getCookie(req, VISIT_COUNT);
		
		// The cookie holds the previous count, so "4" gives 5. A non-numeric or out-of-range value
		// counts as no previous visit.
		int prev = 0;
		if ( cookie != null ) {
			try {
				prev = Integer.parseInt( cookie.getValue() );
			}
			catch (NumberFormatException ex) {
				prev = 0;
			}
		}
		// Integer.MAX_VALUE would overflow on +1, so it and negative values restart the count at
		// 1.
		_nvisits = prev >= 0 && prev < Integer.MAX_VALUE ? prev + 1 : 1;
		
    	// The new count goes back with the one-year expiry, so the next session reads it as its
    	// previous count.
    	HttpHelper.addCookie(resp, VISIT_COUNT, String.valueOf(_nvisits), _expires);
	}
	
	/**
	 * Returns a copy, so callers can iterate while addPage changes the list.
	 */
	public synchronized List<SessTrackerPage> getPages() { return _pages == null ? null : new ArrayList<SessTrackerPage>(_pages); }

	public SessTrackerPage addPage(String uri, String login) {
		Date now = Calendar.getInstance().getTime();
		return addPage(uri, login, 1, now, now);
	}
	
	
	// Adds a page visit without login info
	public SessTrackerPage addPage(String uri) {
		return addPage(uri, null);
	}
	
	/**
	 * A matching entry only gets lastAccessed replaced and count raised by one; nvisits and
	 * firstAccessed apply only when a new entry is created.
	 */
	public synchronized SessTrackerPage addPage(String uri, String login, int nvisits, Date firstAccessed, Date lastAccessed) {
		SessTrackerPage page = getPage(uri, login);
		if ( page == null ) {
			page = new SessTrackerPage();
			_pages.add(page);
			page.uri = uri;
			page.login = login;
			page.firstAccessed = firstAccessed;
			page.lastAccessed = lastAccessed;
			page.count = nvisits;
		}
		else {
			page.lastAccessed = lastAccessed;
			page.count++;
		}
		return page;
	}
	
	/**
	 * Null and empty logins match each other, and a non-empty login matches only the same login.
	 * So one URI visited before and after login gives two entries, e.g. "/a" with null and "/a"
	 * with "x".
	 */
	protected SessTrackerPage getPage(String uri, String login) {
		for ( SessTrackerPage page : _pages ) {
			if ( page.uri.equals(uri) ) {
				if ( StringUtils.isEmpty(login) && StringUtils.isEmpty(page.login) ) return page;
				if ( 
					    !StringUtils.isEmpty(login) 
					 && !StringUtils.isEmpty(page.login) 
					 && login.equals(page.login) 
				) {
					return page;
				}
			}
		}
		return null;
	}
	
}
