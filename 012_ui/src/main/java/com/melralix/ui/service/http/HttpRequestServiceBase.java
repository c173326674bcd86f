/*
 * Sends one HTTP request through HttpURLConnection and returns the response body as a single
 * string, or an error string from ExaHttpHelper for any status other than 200. Callers set the
 * link address, method and content type first. request() sends no body, while request(String)
 * writes the given text as the body. A session id, when set, goes out as a JSESSIONID cookie on
 * the next bodiless request only and is then cleared. The preference, security and parameter
 * accessors all throw UnsupportedOperationException.
 */
package com.melralix.ui.service.http;

import com.melralix.ui.dat.IPreferenceCoordinator;
import com.melralix.ui.service.SecurityService;
import com.melralix.ui.service.http.exa.ExaHttpHelper;
import com.melralix.ui.util.Info;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

public class HttpRequestServiceBase implements HttpRequestService{

	
	private static final long serialVersionUID = 1L;
	private String _sessionId;
	private String _method;
	private String _contentType;
	private String _userAgent;
	private String _linkAddress;
	
	/**
	 * Send request to given address and get the response string.
	 * 
	 * @param address
	 * @param param
	 * @return
	 */
	public static String request(String address, String param) throws IOException{
		
		// Each call builds a fresh service, so no session id or other state carries over between
		// calls.
		HttpRequestServiceBase service = new HttpRequestServiceBase();
		service.setLinkAddress(address);
		service.setContentType("text/html; charset=UTF-8");
		service.setMethod("GET");
				
		String ret = "";
		
		try{
			// Only a null param takes the bodiless request(); any other value, even an empty
			// string, is sent as a body.
			ret = param == null ? service.request() : service.request(param);
		}catch(IOException ex){
			throw ex;
		} finally{
			//resource clean up
			if (service != null)
				service = null;
		}
		
		return ret;
	}
	
	/**
	 * Constructor
	 */
	public HttpRequestServiceBase() {
		super();
		
		// The static helper replaces this default content type with text/html. An empty user agent
		// means no User-Agent header is sent.
		setContentType("text/xml; charset='UTF-8'");
		setUserAgent("");
	}
	
	public void setSessionId(String sessionId) {
		_sessionId = sessionId;
	}

	public String getSessionId() {
		return _sessionId;
	}
	
	@Override
	public void setMethod(String method) {
		_method = method;		
	}
	
	@Override
	public String getMethod() {
		return _method;		
	}
	
	@Override
	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	@Override
	public String getContentType() {
		return _contentType;
	}
	
	
	public void setUserAgent(String userAgent) {
		_userAgent = userAgent;
	}
	
	public String getUserAgent() {
		return _userAgent;
	}
	
	@Override
	public String request() throws IOException{
		
		// The link address must be a full URL; a malformed one makes new URL throw
		// MalformedURLException, which is an IOException.
		URL url = new URL(getLinkAddress());
		HttpURLConnection connect = (HttpURLConnection)url.openConnection();
		// The method must be set beforehand, because setRequestMethod throws ProtocolException for
		// a method HttpURLConnection does not accept.
		connect.setRequestMethod(_method);
		
		String userAgent = getUserAgent();
		if (StringUtils.isNotEmpty(userAgent))
			connect.setRequestProperty("User-Agent", userAgent);
		
		// No body goes with this request: a GET carrying a content type counts as one with a
		// body for Solr 5, whose search handler then refuses it.
		if (!"GET".equals(_method))
			connect.setRequestProperty("Content-type", getContentType());
		
		// The cookie is used once: the id is cleared right after the header is added. A second
		// request() then goes without it unless setSessionId is called again; request(String)
		// never sends it.
		if (StringUtils.isNotEmpty(_sessionId)){
			//set cookie for authentication or session.
			connect.addRequestProperty("Cookie", "JSESSIONID="+_sessionId);
			setSessionId("");
		}
		
		connect.connect();
		
		String res = getResponse(connect);

        connect.disconnect();
		
		return res;		
	}
	
	@Override
	public String request(String content) throws IOException{
		
		URL url = new URL(getLinkAddress());
		HttpURLConnection connect = (HttpURLConnection)url.openConnection();
		connect.setRequestMethod(_method);	
		
		String userAgent = getUserAgent();
		if (StringUtils.isNotEmpty(userAgent))
			connect.setRequestProperty("User-Agent", userAgent);
		
		connect.setRequestProperty("Content-type", getContentType());
		connect.setRequestProperty("Content-length", Integer.toString(content.length()) + "");
		connect.setRequestProperty("Connection", "Keep-Alive");
		
		// Caching is turned off, output is enabled so getOutputStream can carry the body, and
		// input is enabled to read the reply.
		connect.setUseCaches(false);		
        connect.setDoOutput(true);
        connect.setDoInput(true);		
		
        //Post data to endpoint.
        OutputStreamWriter out = new OutputStreamWriter(connect.getOutputStream());
        // The body is flushed and the writer closed before getResponse, so the whole body is sent
        // before the status is read.
        out.write(content);
        out.flush();
        out.close();
		
		String res = getResponse(connect);

        connect.disconnect();
		
		return res;
	}

	@Override
	public SecurityService getSecurityService() {
		// These accessors are unsupported here; each call throws with a localized message.
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}
	
	@Override
	public void setSecurityService(SecurityService service) {
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}
	
	@Override
	public IPreferenceCoordinator getPreferenceCoordinator() {
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}
	
	@Override
	public void setPreferenceCoordinator(IPreferenceCoordinator preferCoord) {
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	/**
	 * Parse response info from connection's inputstream.
	 * 
	 * @param connect
	 * @return
	 */
	protected String getResponse(HttpURLConnection connect) throws IOException{
		
		StringBuilder response = new StringBuilder();
		
		// getResponseCode sends the request if it has not been sent yet and waits for the status
		// line.
		int respCode = connect.getResponseCode();
		
		// Only 200 yields a body. Any other code, 201 and 204 included, returns ExaHttpHelper's
		// text for that code.
		if (respCode == HttpURLConnection.HTTP_OK){
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(connect.getInputStream(), "UTF-8"));			
			
			//extract data from inputstream;
			String line = reader.readLine();
			// readLine drops line breaks, so the lines are joined with nothing between them; a
			// body of "a\nb" comes back as "ab".
			while (line != null){
				response.append(line);
				line = reader.readLine();
			}
			reader.close();
			
			return response.toString();
		
		}else
			return ExaHttpHelper.getErrorCode(respCode);
	}

	@Override
	public String addParameter(String name, String value) {
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	@Override
	public String getParameter(String name) {
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	@Override
	public String getLinkAddress() {
		return _linkAddress;
	}

	@Override
	public void setLinkAddress(String linkAddress) {
		_linkAddress = linkAddress;
	}
	
}
