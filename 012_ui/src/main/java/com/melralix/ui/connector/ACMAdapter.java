package com.melralix.ui.connector;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.conf.DataSourceConfiguration;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.ui.dat.Config;
import com.melralix.ui.service.http.HttpRequestServiceBase;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.google.enterprise.connector.util.XmlParseUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides the communications between the remote ACM's servlets.
 */
public class ACMAdapter {
	private Config _config = null;
	
	public ACMAdapter(final Config config) {
		_config = config;
	}
	
	/**
	 * Gets the address of the ACM server.
	 * 
	 * @return
	 * 			The ACM URL.
	 */
	public URI getAcmURL() {
		return (_config != null) ? _config.getAcmURL() : null;
	}
	
	public SourceConfiguration getDataSourceConfig(final String connectorName) {
		if (_config == null) return null;
		return (_config != null) ? _config.getDataSourceConfig(connectorName) : null;
	}
	
	/**
	 * Makes the ACM to reload the connector configurations and the component configuration files.
	 * 
	 * @throws ConfigurationException
	 * 			Occurs when a configuration cannot be reloaded.
	 */
	public void reloadConfig() throws ConfigurationException {
		if (_config == null) return;
		
		ComponentConfiguration compConfig = _config.getComponentConfig();
		if (compConfig != null) {
			compConfig.requestReload();
		}
		DataSourceConfiguration dsConfig = _config.getDataSourceConfig();
		if (dsConfig != null) {
			dsConfig.requestReload();
		}
	}
	
	/**
	 * Retrieves the connectors list from the ACM.
	 *
	 * @return
	 * 			The connector list.
	 * @throws IOException
	 * 			Occurs when an I/O error occurs.
	 */
	public Collection<String> getConnectorList() throws ConfigurationException, IOException {
		return getListFromAcm("getConnectorList", "ConnectorTypes", "ConnectorType");
	}

	/**
	 * Retrieves the connector instances list from the ACM.
	 *
	 * @return
	 * 			The connector instance list.
	 * @throws IOException
	 * 			Occurs when an I/O error occurs.
	 */
	public Collection<String> getConnectorInstanceList() throws ConfigurationException, IOException {
		return getListFromAcm("getConnectorInstanceList", "ConnectorInstances", "ConnectorName");
	}

	/**
	 * Sets the configuration for the connector on ACM.
	 * 
	 * @param connectorName
	 * 			The connector that needs to configure. 
	 * @throws IOException
	 * 			Occurs when an I/O error occurs.
	 */
	public void setConnectorConfig(final String connectorName) throws ConfigurationException, IOException {
		boolean isUpdated = false;
		
		Collection<String> connectorNames = getConnectorInstanceList();
		if (connectorNames != null && connectorNames.size() > 0) {
			String temp;
			for (final Iterator<String> iterator = connectorNames.iterator(); iterator.hasNext(); ) {
				temp = iterator.next();
				if (connectorName.equalsIgnoreCase(temp)) {
					isUpdated = true;
					break;
				}
			}
		}
        // set the update flag to "true" if you are updating the configuration for an existing connector
        // or "false" to configure a new connector
        updateAcm("setConnectorConfig", "ConnectorConfig", isUpdated);
	}

	/**
	 * Sets the scheduling for the connector on ACM.
	 * 
	 * @throws IOException
	 * 			Occurs when an I/O error occurs.
	 */
	public void setConnectorSchedule() throws ConfigurationException, IOException {
		updateAcm("setSchedule", "ConnectorSchedules", true);
	}

    /**
     * Requests the ACM for the connector settings form contents.
     * 
	 * @param connectorName
	 *            The name of the connector.
	 * @param connectorType
	 *            The type of the connector.
	 */
	public String getConfigForm(final String connectorName, final String connectorType)
			throws ConfigurationException, IOException {
		boolean isUpdated = false;
		
		Collection<String> connectorNames = getConnectorInstanceList();
		if (connectorNames != null && connectorNames.size() > 0) {
			String temp;
			for (final Iterator<String> iterator = connectorNames.iterator(); iterator.hasNext(); ) {
				temp = iterator.next();
				if (connectorName.equalsIgnoreCase(temp)) {
					isUpdated = true;
					break;
				}
			}
		}
		
		// fetch connector settings form contents
		Locale locale = Info.getLocale();
        String formSnippet = getFormSnippet(isUpdated ? "getConnectorConfigToEdit" : "getConfigForm", connectorType, connectorName, locale);
        if (StringUtils.isEmpty(formSnippet)) {
        	throw new ConfigurationException(getFormatedResourceString("ErrorConfigConnectorGetConfig", connectorType));
        }
		
		// add default values
		if (StringUtils.isNotEmpty(connectorType) && connectorType.equalsIgnoreCase("FileConnectorType")) {
			formSnippet = addFileConnectorDefaultValues(formSnippet);
		}

		return buildTable(connectorName, connectorType, formSnippet, "connector-configform");
	}
	
	/**
     * Requests the ACM for the connector schedule form contents.
     * 
	 * @param connectorName
	 * 			The name of the connector.
	 * @param connectorType
	 * 			The type of the connector.
	 */
	public String getScheduleForm(final String connectorName, final String connectorType)
			throws ConfigurationException, IOException {
        boolean isUpdated = false;

		Collection<String> connectorNames = getConnectorInstanceList();
		if (connectorNames != null && connectorNames.size() > 0) {
			String temp;
			for (final Iterator<String> iterator = connectorNames.iterator(); iterator.hasNext(); ) {
				temp = iterator.next();
				if (connectorName.equalsIgnoreCase(temp)) {
					isUpdated = true;
					break;
				}
			}
		}
		
		Locale locale = Info.getLocale();
        if (!isUpdated) {
        	throw new ConfigurationException(getErrorMessage(53032,
        										null, connectorType, connectorName, locale, false));
        }
		
        String formSnippet = getFormSnippet("getScheduleForm", connectorType, connectorName, locale);
        if (StringUtils.isEmpty(formSnippet)) {
        	throw new ConfigurationException(getFormatedResourceString("ErrorConfigConnectorGetSchedule", connectorType));
        }
        
        // add suggestions
        formSnippet = addScheduleSuggestion(formSnippet);

		return buildTable(connectorName, connectorType, formSnippet, "connector-scheduleform");
	}

	private String addFileConnectorDefaultValues(String formSnippet) {
		if (StringUtils.isEmpty(formSnippet)) return formSnippet;
		
		StringBuilder sb = new StringBuilder();
		int idx = formSnippet.indexOf("<input id=\"include_0\"");
		if (idx != -1) {
			idx = formSnippet.indexOf("value=\"", idx);
			if (idx != -1 && formSnippet.charAt(idx + "value=\"".length()) == '"') {
				sb.append(formSnippet.substring(0, idx + "value=\"".length()));
				sb.append("regexp:.*");
				formSnippet = formSnippet.substring(idx + "value=\"".length());
			}
		}
		
		idx = formSnippet.indexOf("<input id=\"exclude_0\"");
		if (idx != -1) {
			idx = formSnippet.indexOf("value=\"", idx);
			if (idx != -1 && formSnippet.charAt(idx + "value=\"".length()) == '"') {
				sb.append(formSnippet.substring(0, idx + "value=\"".length()));
				sb.append("regexp:.*\\.zip");
				formSnippet = formSnippet.substring(idx + "value=\"".length());
			}
		}
		
		sb.append(formSnippet);
		return sb.toString();
	}
	
	private String addScheduleSuggestion(String formSnippet) {
		if (StringUtils.isEmpty(formSnippet)) return formSnippet;
		
		StringBuilder sb = new StringBuilder();
		int idx = formSnippet.indexOf("<input name=\"load\"");
		if (idx != -1) {
			idx = formSnippet.indexOf("</input>", idx);
			if (idx != -1) {
				sb.append(formSnippet.substring(0, idx)); 
				sb.append("&nbsp;");
				sb.append(Info.getDisplayString("ScheduleLoadSuggestion"));
				formSnippet = formSnippet.substring(idx);
			}
		}

		idx = formSnippet.indexOf("<input name=\"RetryDelayMillis\"");
		if (idx != -1) {
			idx = formSnippet.indexOf("</input>", idx);
			if (idx != -1) {
				sb.append(formSnippet.substring(0, idx)); 
				sb.append("&nbsp;");
				sb.append(Info.getDisplayString("ScheduleRetryDelayMillis"));
				formSnippet = formSnippet.substring(idx);
			}
		}

		idx = formSnippet.indexOf("<input name=\"TimeIntervals\"");
		if (idx != -1) {
			idx = formSnippet.indexOf("</input>", idx);
			if (idx != -1) {
				sb.append(formSnippet.substring(0, idx)); 
				sb.append("&nbsp;");
				sb.append(Info.getDisplayString("ScheduleTimeIntervals"));
				formSnippet = formSnippet.substring(idx);
			}
		}

		sb.append(formSnippet);
		return sb.toString();
	}

	/**
	 * Adds or updates a configuration on the remote ACM server.
     *
	 * @throws IOException
	 * 			Occurs when an I/O error occurs.
	 */
	protected void updateAcm(final String servlet, final String root, final boolean isUpdated) throws ConfigurationException, IOException {
		URI acmURL = getAcmURL();
		if (acmURL == null) {
			throw new ConfigurationException(Info.getDisplayString("ErrorAppConfigNoAcmURL"));
		}

        HttpServletRequest req = FacesContextHelper.getRequest();
		if (req == null) {
        	throw new IOException(MessageFormat.format(Info.getDisplayString("ErrorNullPointer"), "HttpServletRequest"));
		}
		Locale locale = Info.getLocale();
		
		String connectorType = req.getParameter("ConnectorType");
		String connectorName = req.getParameter("ConnectorName");
		if (StringUtils.isEmpty(connectorName)) {
			String param = getResourceString("ConnectorName").toLowerCase();
			throw new ConfigurationException(getFormatedResourceString("ErrorUpdateConnectorInfoMissing", param));
		}
		connectorName = connectorName.trim().toLowerCase();
		
		SourceConfiguration dsConfig = getDataSourceConfig(connectorName);
		if (dsConfig == null) {
			throw new ConfigurationException(getFormatedResourceString("ErrorConfigConnectorNotExistConnector", connectorName));
		}
		if (!dsConfig.getConnectorType().equals(connectorType)) {
			throw new ConfigurationException(getFormatedResourceString2("ErrorConfigConnectorMisMatch", connectorName, connectorType));
		}
		
		String xml = servlet.equals("setSchedule") ?
						buildXmlSchedule(req, root, connectorName) : buildXmlConfig(req, root, connectorType, connectorName, locale.getLanguage(), isUpdated);
		String ret = requestToAcm(acmURL.toString() + servlet, "POST", xml);
		int resultCode = getResultCode(ret);
		if (resultCode != 0) {
			throw new ConfigurationException(getErrorMessage(resultCode, ret, connectorType, connectorName, locale, false));
		}
	}

	/**
	 * Fetch info from the ACM.
	 * 
	 * @param servlet
	 * 			The servlet name that will be requested.
	 * @return The response from the ACM servlet as HTML string.
	 * @throws ConfigurationException
	 * 			In case that the ACM is not available.
	 * @throws IOException
	 * 			Occurs when an I/O error occurs.
	 */
	protected String getInfoFromAcm(final String servlet) throws ConfigurationException, IOException {
		URI acmURL = getAcmURL();
		if (acmURL == null) {
			throw new ConfigurationException(Info.getDisplayString("ErrorAppConfigNoAcmURL"));
		}
		return requestToAcm(acmURL.toString() + servlet, "GET");
	}
	
	/**
	 * Fetches the connector settings form contents.
	 * 
	 * @param servlet
	 * 			The servlet name that will be requested.
	 * @param connectorType
	 * 			The type of the connector.
	 * @param connectorName
	 * 			The name of the connector.
	 * @return The connector settings contents area as HTML string.<br>
	 * 		null, if a error occurs.
	 * @throws ConfigurationException
	 * 			In case that the ACM is not available.
	 * @throws IOException
	 * 			Occurs when an I/O error occurs.
	 */
	protected String getFormSnippet(final String servlet, final String connectorType, final String connectorName, final Locale locale)
			throws ConfigurationException, IOException {
		URI acmURL = getAcmURL();
		if (acmURL == null) {
			throw new ConfigurationException(Info.getDisplayString("ErrorAppConfigNoAcmURL"));
		}
		HttpRequestServiceBase service = new HttpRequestServiceBase();
        
		String url = acmURL.toString() + servlet;
		url = addParameters(url, connectorType, connectorName.toLowerCase(), locale.getLanguage());
		service.setLinkAddress(url);
        service.setMethod("GET");
        String xml = service.request();
        if (StringUtils.isEmpty(xml) || xml.indexOf("HttpError") == 0) {
        	// the ACM returned nothing or an HTTP error
        	return null;
        }
        	
		int resultCode = getResultCode(xml);
        if (resultCode == 0) {
        	Element elm = XmlParseUtil.parseAndGetRootElement(xml, "FormSnippet");
        	return (elm != null) ? elm.getTextContent() : "";
        } else {
        	throw new ConfigurationException(getErrorMessage(resultCode, xml, connectorType, connectorName, locale, true));
        }
	}

	/**
	 * Requests to the remote ACM by the specified URL and method.
	 * 
	 * @param url
	 * 			The ACM URL and servlet name that will be requested.
	 * @param method
	 * 			The METHOD of HTTP that will be used in the request.
	 * @return The response from the ACM servlet as HTML string.<br>
	 * 		null, if a error occurs.
	 */
	protected String requestToAcm(final String url, final String method) throws IOException {
		return requestToAcm(url, method, null);
	}

	/**
	 * Requests to the remote ACM by the specified URL, method and params.
	 * 
	 * @param url
	 * 			The ACM URL and servlet name that will be requested.
	 * @param method
	 * 			The METHOD of HTTP that will be used in the request.
	 * @param params
	 * 			The raw text which will be sent to the url in the request. 
	 * @return The response from the ACM servlet as HTML string.<br>
	 * 		   null, if a error occurs.
	 */
	protected String requestToAcm(final String url, final String method, final String params) throws IOException {
		HttpRequestServiceBase service = new HttpRequestServiceBase();
		service.setLinkAddress(url);
		service.setContentType("text/xml");
        service.setMethod(method);
        return StringUtils.isEmpty(params) ? service.request() : service.request(params);
	}
	
	/**
	 * Builds the XML string to request schedule settings method of the ACM server.
	 * 
	 * @param req
	 * 			The HttpServletRequest includes all parameters for the schedule settings. 
	 * @param root
	 * 			The root name of the XML file.
	 * @param connectorName
	 * 			The connector name is the remote data source that will be synchronized.
	 * @return
	 * 			The XML string.
	 */
	protected String buildXmlSchedule(final HttpServletRequest req, final String root, final String connectorName) {
		String name, val;
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(root).append(">");
		// the connector name is the remote data source that will be synchronized
		sb.append("  <ConnectorName>").
			append(connectorName).append("</ConnectorName>");
		for (Enumeration<?> names = req.getParameterNames(); names.hasMoreElements(); ) {
			name = (String)names.nextElement();
			
			// do not set connectorName and connectorType
			if (name.equals("ConnectorName") || name.equals("ConnectorType")) continue;
			// skip names that cannot be used as XML element names
			if (!name.matches("[A-Za-z_][A-Za-z0-9_.:-]*")) continue;
			
			val = req.getParameter(name);
			if (StringUtils.isNotEmpty(val)) {
				val = val.trim();
			}
			
			if (name.equals("RetryDelayMillis")) {
				if (StringUtils.isNotEmpty(val) && StringUtils.isNumeric(val)) {
					// convert seconds to milliseconds
					int seconds = Integer.parseInt(val);
					val = String.valueOf(seconds * 1000);
				}
			}
			sb.append("  ").append("<").append(name).append(">").append(StringEscapeUtils.escapeXml(val)).append("</").append(name).append(">\n");
		}
		sb.append("</").append(root).append(">");
		return sb.toString();
	}	
	
	/**
	 * Builds the XML string to request configuration settings method of the ACM server.
	 * 
	 * @param req
	 * 			The HttpServletRequest includes all parameters for the configuration settings. 
	 * @param root
	 * 			The root name of the XML file.
	 * @param connectorType
	 * 			The type of the connector.
	 * @param connectorName
	 * 			The name of the connector.
	 * @param lang
	 * 			The language of the cmd UI, in order to get the return messages from ACM in the client language.
	 * @param isUpdated
	 * 			true if you are updating the configuration, or false to configure a new connector
	 * @return
	 * 			The XML string.
	 */
	protected String buildXmlConfig(final HttpServletRequest req, final String root, final String connectorType,
										final String connectorName, final String lang, final boolean isUpdated) {
		String name, val;
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(root).append(">");
		sb.append("  <Lang>").
			append(lang).append("</Lang>\n");
		sb.append("  <ConnectorName>").
			append(connectorName).append("</ConnectorName>");
		sb.append("  <ConnectorType>").
			append(connectorType).append("</ConnectorType>");
		sb.append("  <Update>").
			append(String.valueOf(isUpdated)).append("</Update>");
		for (Enumeration<?> names = req.getParameterNames(); names.hasMoreElements(); ) {
			name = (String)names.nextElement();
			
			// do not set connectorName, type, and admin console parameters
			if (name.equals("ConnectorName") ||
				name.equals("javax.faces.ViewState") || name.equals("_of_actionListener") ||
				name.equals("ConnectorType") ||
				name.startsWith("frmAdmin") ||
				name.startsWith("o::") || name.startsWith("_openFaces")) {
				continue;
			}
			
			val = req.getParameter(name);
			if (val.startsWith("frmAdmin")) continue;
			
			sb.append("  <Param name=\"").append(StringEscapeUtils.escapeXml(name)).append("\" value=\"").append(StringEscapeUtils.escapeXml(val)).append("\"/>");
		}

		sb.append("</").append(root).append(">");
		return sb.toString();
	}
	
	/**
	 * Gets error message by the error code. 
	 * 
	 * @param errorCode
	 * 			The specified error code received from the remote ACM.
	 * @param connectorType
	 * 			The type of the connector.
	 * @param connectorName
	 * 			The name of the connector.
	 * @param locale
	 * 			The UI language.
	 * @return
	 * 			A string of error message.
	 */
	protected String getErrorMessageByCode(final int errorCode, 
				final String connectorType, final String connectorName, final Locale locale) {
		switch (errorCode) {
			case 5210:
			case 5215:
			case 5216:
			case 5218:
			case 5221:
			case 5223:
			case 5300:
			case 5306:
			case 5309:
			case 5312:
				return getResourceString(getResponseResourceKey(errorCode));
			case 5302:
			case 5303:
			case 53032:
				return getFormatedResourceString(getResponseResourceKey(errorCode), connectorName);
			case 5304:
				return getFormatedResourceString(getResponseResourceKey(errorCode), connectorType);
			case 5305:
				return getFormatedResourceString2(getResponseResourceKey(errorCode), connectorName, connectorType);
			default:
				return getFormatedResourceString("MsgConfigConnectorSetConfig", String.valueOf(errorCode));
		}
	}
	
	// ======================================================================
	//						P R I V A T E
	// ======================================================================
	private Collection<String> getListFromAcm(final String servlet, final String rootElement, final String tagName)
			throws ConfigurationException, IOException {
		String xml = getInfoFromAcm(servlet);
		if (StringUtils.isNotEmpty(xml)) {
			Element elm, root = XmlParseUtil.parseAndGetRootElement(xml, rootElement);
	        if (root != null) {
		        NodeList nodes = root.getElementsByTagName(tagName);
		        if (nodes != null) {
		        	Collection<String> connectors = new ArrayList<String>();
		        	String content;
		        	
		        	for (int idx = 0; idx < nodes.getLength(); ++idx) {
		        		elm = (Element)nodes.item(idx);
						content = elm.getTextContent();
			        	if (StringUtils.isNotEmpty(content)) {
				        	connectors.add(content);
		        		}
		        	}
		        	return connectors;
		        }
		    }
		}
		return null;
	}
	
	private String getResourceString(final String key) {
		return Info.getDisplayString(key);
	}
	
	private String getFormatedResourceString(final String key, final String param) {
		String strResource = getResourceString(key);
		return StringUtils.isNotEmpty(strResource)
    		? MessageFormat.format(strResource, param)
        	: MessageFormat.format("Key \"{0}\" not found.", key);
	}
	
	private String getFormatedResourceString2(final String key, final String param1, final String param2) {
		String strResource = getResourceString(key);
		return StringUtils.isNotEmpty(strResource)
			? MessageFormat.format(strResource, param1, param2)
			: MessageFormat.format("Key \"{0}\" not found.", key);
	}
	
	private String getResponseResourceKey(int code) {
		return MessageFormat.format("MsgResp{0}", String.valueOf(code));
	}
	
	private String addParameters(String url, final String connectorType, final String connectorName, final String lang)
			throws UnsupportedEncodingException {
		boolean updatedUrl = false;
		if (StringUtils.isNotEmpty(connectorType)) {
			url += (updatedUrl ? "&" : "?") + "ConnectorType" + "=" + connectorType;
			updatedUrl = true;
		}
		if (StringUtils.isNotEmpty(connectorName)) {
			url += (updatedUrl ? "&" : "?") + "ConnectorName" + "=" +
												URLEncoder.encode(connectorName, "UTF-8");
			updatedUrl = true;
		}
		if (StringUtils.isNotEmpty(lang)) {
			url += (updatedUrl ? "&" : "?") + "Lang" + "=" + lang;
		}
		return url;
	}
	
	private int getResultCode(final String xml) {
        Element elm = XmlParseUtil.parseAndGetRootElement(xml, "StatusId");
        return (elm != null) ? Integer.parseInt(elm.getTextContent()) : -1;
	}
	
	private String getErrorMessage(final int errorCode, final String xml, final String connectorType,
										final String connectorName, final Locale locale, final boolean isPrefixed) {
		Element elm = (xml != null) ? XmlParseUtil.parseAndGetRootElement(xml, "message") : null;
    	String msg = (elm != null) ? elm.getTextContent() : "";
    	if (StringUtils.isNotEmpty(msg) && msg.startsWith("Error:")) {
    		// trim "Error:" from the error message
    		msg = msg.substring("Error:".length()).trim();
    	}
    	return (isPrefixed ? "error" : "") + (StringUtils.isNotEmpty(msg) ? msg :
    							getErrorMessageByCode(errorCode, connectorType, connectorName, locale));
	}
	
    private String buildTable(final String connectorName, final String connectorType, final String formSnippet, String styleClass) {
    	StringBuilder sb = new StringBuilder();
        sb.append("<div class=\"").append(styleClass).append("\">");
   	    sb.append("<table>");

   	    if (StringUtils.isNotEmpty(connectorName)) {
			sb.append("<tr><td>").append(Info.getDisplayString("ConnectorName"))
				.append("</td><td><INPUT TYPE=\"TEXT\" READONLY=\"true\" ")
				.append("NAME=\"").append("ConnectorName").append("\" ")
				.append("VALUE=\"").append(StringEscapeUtils.escapeHtml(connectorName)).append("\" /></td></tr>");
	    } else {
			sb.append("<tr><td>").append(Info.getDisplayString("ConnectorName"))
				.append("</td><td><INPUT TYPE=\"TEXT\" ")
				.append("NAME=\"").append("ConnectorName").append("\" /></td></tr>");
	    }
		if (StringUtils.isNotEmpty(connectorType)) {
			sb.append("<tr><td>").append(Info.getDisplayString("ConnectorType"))
				.append("</td><td><INPUT TYPE=\"TEXT\" READONLY=\"true\" ")
				.append("NAME=\"").append("ConnectorType").append("\" ")
				.append("VALUE=\"").append(StringEscapeUtils.escapeHtml(connectorType)).append("\"></td></tr>");
		}

		sb.append(formSnippet);
        sb.append("</table>");
        sb.append("</div>");
        return sb.toString();
	}
	
}
