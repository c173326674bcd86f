package com.melralix.ui.service.http;

import com.melralix.ui.dat.IPreferenceCoordinator;
import com.melralix.ui.domain.User;
import com.melralix.ui.domain.Visit;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.service.SecurityService;
import com.melralix.ui.service.http.exa.ExaHttpHelper;
import com.melralix.ui.util.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.faces.context.FacesContext;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;

/**
 * Http request service communicating with a server,
 * by using a "http://" or "https://" protocol.
 */
public class HttpSecureRequestService extends HttpRequestServiceBase
{
	private static final long serialVersionUID = 1L;
	
	private SecurityService _securService                = null;
	private IPreferenceCoordinator _preferCoord = null;
	
	/** creates a new instance of RequestService by default sets the HTTP method to POST. */
	public HttpSecureRequestService() {
		// POST is the default method that sendRequest applies; setMethod can replace it.
		setMethod("POST");
	}
	
	/**
	 * Gets the user belongs to the visit.
	 * 
	 * @return null: if the user isn't defined; otherwise return the user.
	 */
	protected User getUser() {
		// Null when no security service was injected or the service has no visit.
		if( _securService == null ) {
			return null;
		}
		
		Visit visit = _securService.getVisit();
		
		if( visit != null ) {
			return visit.getUser();
		}
		
		return null;
	}
	
	/**
	 * Gets the preference setting of the visit, or the default one.
	 * 
	 * @return the preference.
	 */
	protected Settings getPreference() {
		// Lookup order: the visit's cached preference, then the stored preference of the visit's
		// user (cached back into the visit), then the coordinator's default.
		SecurityService secureSvc = getSecurityService();
		Visit visit = null;
		
		if( secureSvc != null ) {
			visit = secureSvc.getVisit();
		}
		 
		try {
			if(visit != null) {
				Settings prefer = visit.getPreference();
				
				if( prefer == null )
				{
					User user = visit.getUser();
					
					if( user != null )
					{
						prefer = getPreferenceCoordinator().getPreference( user.getId() );
						visit.setPreference(prefer);
					}
				}
				
				if( prefer != null )
				{
					return prefer;
				}
        	}
        	
        	IPreferenceCoordinator coord = getPreferenceCoordinator();
        	
        	if( coord == null )
        	{
        		// This NullPointerException is not caught below and reaches the caller. Only a
        		// DataStoreException becomes a logged error and a null return.
        		throw new NullPointerException( "preference" );
        	}
        	
        	return coord.getDefaultPreference();
        }
		catch(DataStoreException ex) {
			FacesContext facesContext = FacesContext.getCurrentInstance();
			
			Logger.reportError( facesContext, "ErrorDBAccessPreference", ex );
			return null;
		}
	}
	
	/**
	 * Sends a request to the server of the preference's URL, and return a response.
	 * 
	 * @param content the content.
	 * @return return a response, if connection is successful; otherwise a error message.
	 */
	@Override
	public String request( String content ) throws IOException, NullPointerException {
    	Settings prefer = getPreference();
    	
    	if( prefer == null ) {
    		// Sends no credentials, because request(URL, String) is used.
    		throw new NullPointerException( "preference" );
    	}
		
		return request( prefer.getURL(), content );
	}
	
	/**
	 * Sends a request to server using protocol 'http://' or 'https://', and return a response.
	 * 
	 * @param url      the URL pointing to the server
	 * @param content  the content.
	 * @param login		 login name used for basic authentication
	 * @param password	 password used for basic authentication
	 * @return return a response, if connection is successful; otherwise a error message.
	 */
	public String request( URL url, String content, String login, String password ) throws IOException, NullPointerException {
		// Any protocol other than "https" takes the plain HTTP path.
		return (!url.getProtocol().equals("https")) ? requestHTTP( url, content, login, password ) : requestHTTPS( url, content, login, password );
	}
	
	/**
	 * Sends a request to server using protocol 'http://' or 'https://', and return a response.
	 * 
	 * @param url      the URL pointing to the server
	 * @param content  the content.
	 * @return return a response, if connection is successful; otherwise a error message.
	 */
	public String request( URL url, String content ) throws IOException, NullPointerException {
		return (!url.getProtocol().equals("https")) ? requestHTTP( url, content ) : requestHTTPS( url, content );
	}
	
	private String requestHTTPS( URL url, String content, String login, String password ) throws IOException {
		HttpsURLConnection connect = (HttpsURLConnection)url.openConnection();
		
		sendRequest( connect, content, login, password );
		
		return getResponse( connect );
	}
	
	private String requestHTTPS( URL url, String content ) throws IOException {
		HttpsURLConnection connect = (HttpsURLConnection)url.openConnection();
		
		sendRequest( connect, content, null, null );
		
		return getResponse( connect );
	}
	
	private String requestHTTP( URL url, String content, String login, String password ) throws IOException {
		HttpURLConnection connect = (HttpURLConnection)url.openConnection();
		
		sendRequest( connect, content, login, password );
		
		return getResponse( connect );
	}
	
	private String requestHTTP( URL url, String content ) throws IOException {
		HttpURLConnection connect = (HttpURLConnection)url.openConnection();
		
		sendRequest( connect, content, null, null );
		
		return getResponse( connect );
	}
	
	private void sendRequest( HttpURLConnection connect, String content, String login, String password ) throws IOException {
		// Every setting must be made before getOutputStream opens the connection, and
		// setDoOutput(true) is required for getOutputStream to work. The Basic header is added
		// only when login and password are both non-null; e.g. "user:pw" is sent as "Basic
		// dXNlcjpwdw==".
		connect.setRequestMethod( getMethod() );
		
		if( login != null && password != null ) {
			String auth = login + ":" + password;
			String encoded = new String(Base64.encodeBase64(auth.getBytes("US-ASCII")), "US-ASCII");
			connect.setRequestProperty( "Authorization", "Basic " + encoded );
		}
		connect.setRequestProperty("Content-type", "text/xml; charset='UTF-8'");
		connect.setRequestProperty("Content-length", "" + Integer.toString(content.length()));
		connect.setRequestProperty("Connection", "Keep-Alive");
		connect.setUseCaches(false);
		connect.setDoOutput(true);
		connect.setDoInput(true);
		
		PrintWriter out = new PrintWriter( new OutputStreamWriter(connect.getOutputStream(), "UTF-8") );
		try {
			out.print(content);
			out.flush();
		}
		finally {
			out.close();
		}
	}

	@Override
	protected String getResponse(HttpURLConnection connect) throws IOException {
		StringBuilder response = new StringBuilder();
		// Only status 200 is read. Any other status comes back as the string from
		// ExaHttpHelper.getErrorCode rather than as an exception, so callers get a String either
		// way.
		int responseCode = connect.getResponseCode();
		
		if (responseCode == 200) {
			InputStream is = connect.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			// readLine drops line terminators, so the lines are joined with no separator.
			try {
				String line = reader.readLine();
				
				while (line != null) {
					response.append(line);
					line = reader.readLine();
				}
			}
			finally {
				reader.close();
			}
		
			// turns default namespace declarations into plain attributes
			return response.toString().replaceAll("xmlns=", "ns=");
		}
		else {
			return ExaHttpHelper.getErrorCode(responseCode);
		}
	}
	
	/**
	 * Gets the preference coordinator.
	 * 
	 * @return the preference coordinator.
	 * 
	 * @see #setPreferenceCoordinator(IPreferenceCoordinator)
	 */
	@Override
	public IPreferenceCoordinator getPreferenceCoordinator(){
		return _preferCoord;
	}
	
	/**
	 * Sets the preference coordinator.
	 * 
	 * @param preferCoord the prefer coordinator.
	 * 
	 * @see #getPreferenceCoordinator
	 */
	@Override
	public void setPreferenceCoordinator(IPreferenceCoordinator preferCoord){
		this._preferCoord = preferCoord;
	}
	
	/**
	 * Gets the security service.
	 * 
	 * @return the security service.
	 * 
	 * @see #setSecurityService(SecurityService)
	 */
	@Override
	public SecurityService getSecurityService(){
		return _securService;
	}
	
	/**
	 * Sets the security service.
	 * 
	 * @param service the security service.
	 * 
	 * @see #getSecurityService
	 */
	@Override
	public void setSecurityService(SecurityService service){
		this._securService = service;
	}
}
