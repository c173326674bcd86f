/*
 * Shared servlet code for editing a connector's configuration through the ACM. The application
 * configuration comes from the servlet context attribute "appConfig" and may be absent, in which
 * case getAcmURL and getDataSourceConfig give null. getFormSnippet fetches the connector's form
 * with an HTTP GET, and writeForm wraps it in a page that posts back. update turns the posted
 * parameters into an XML document, posts it to the ACM and writes a success or error line. Both
 * round trips read a StatusId element, where 0 means success, and fall back to bundle texts for
 * messages.
 */
package com.melralix.ui.connector;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.conf.DataSourceConfiguration;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.ui.dat.Config;
import com.melralix.ui.service.http.HttpRequestServiceBase;
import com.melralix.ui.util.Constants;

import com.google.enterprise.connector.util.XmlParseUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * Base of the servlets that show and save the configuration form of a connector held by the
 * remote ACM. The configuration is the application's "appConfig"; texts come from the
 * application bundle in the locale the request asks for.
 */
public abstract class ConnectorServlet extends HttpServlet {

	protected Config getConfig() {
		// Null when the application has stored no configuration under that attribute.
		return (Config) getServletContext().getAttribute("appConfig");
	}

	/**
	 * Makes the component and data source configurations reload from their files.
	 */
	protected void reloadConfig() throws ConfigurationException {
		Config config = getConfig();
		if (config == null) {
			// No request is at hand here, so the message uses the JVM's default locale.
			throw new ConfigurationException(getResourceString("ErrorAppConfigNotLoaded", Locale.getDefault()));
		}
		ComponentConfiguration compConfig = config.getComponentConfig();
		if (compConfig != null) {
			// Only asks for a reload, and each configuration is skipped when it is null.
			compConfig.requestReload();
		}
		DataSourceConfiguration dsConfig = config.getDataSourceConfig();
		if (dsConfig != null) {
			dsConfig.requestReload();
		}
	}

	protected URI getAcmURL() {
		Config config = getConfig();
		return (config != null) ? config.getAcmURL() : null;
	}

	protected SourceConfiguration getDataSourceConfig(final String connectorName) {
		Config config = getConfig();
		return (config != null) ? config.getDataSourceConfig(connectorName) : null;
	}

	/**
	 * The bundle text for the key, or the key itself when the bundle lacks it.
	 */
	protected String getResourceString(final String key, final Locale locale) {
		try {
			// The context class loader is used so the bundle is found among the web application's
			// classes.
			return ResourceBundle.getBundle(Constants.RESOURCE_BUNDLE_NAME, locale,
					Thread.currentThread().getContextClassLoader()).getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
	}

	protected String getFormatedResourceString(final String key, final String param, final Locale locale) {
		// The param replaces {0} in the bundle text, e.g. "Saved {0}" with "files" gives "Saved
		// files"; a missing key makes the key itself the pattern.
		return MessageFormat.format(getResourceString(key, locale), param);
	}

	/**
	 * Fetches the form snippet from the ACM servlet at fullUrl. Returns what the ACM answered when
	 * that is empty or an "HttpError<code>", "error" followed by the message when the ACM reports
	 * a failure, else the snippet's HTML.
	 */
	protected String getFormSnippet(final String fullUrl, final String connectorType, final String connectorName,
			final Locale locale) throws IOException {
		HttpRequestServiceBase service = new HttpRequestServiceBase();
		// The name is lower-cased here, as update does before sending, so both use the same form
		// of the name.
		service.setLinkAddress(addParameters(fullUrl, connectorType, connectorName.toLowerCase(), locale.getLanguage()));
		service.setMethod("GET");
		String xml = service.request();
		// Empty replies and replies starting with "HttpError" go back to the caller unparsed.
		if (StringUtils.isEmpty(xml) || xml.indexOf("HttpError") == 0) {
			return xml;
		}
		int resultCode = getResultCode(xml);
		if (resultCode != 0) {
			return "error" + getErrorMessage(resultCode, xml, locale);
		}
		Element elm = XmlParseUtil.parseAndGetRootElement(xml, "FormSnippet");
		// Gives an empty string when the reply has no FormSnippet element.
		return (elm != null) ? elm.getTextContent() : "";
	}

	/**
	 * Writes a page with the connector form: name and type fields, the ACM's snippet and a save
	 * button, posted back to action.
	 */
	protected void writeForm(final PrintWriter pw, final String action, final String title, final String header,
			final String connectorType, final String connectorName, final String formSnippet, final Locale locale) {
		pw.println("<html><head><title>" + StringEscapeUtils.escapeHtml(title) + "</title></head><body>");
		pw.println("<h3>" + StringEscapeUtils.escapeHtml(header) + "</h3>");
		pw.println("<form method=\"post\" action=\"" + StringEscapeUtils.escapeHtml(action) + "\">");
		// update reads this hidden Lang field back to pick the locale of its answer.
		pw.println("<input type=\"hidden\" name=\"Lang\" value=\"" + StringEscapeUtils.escapeHtml(locale.getLanguage()) + "\"/>");
		pw.println("<table>");
		pw.print("<tr><td>" + getResourceString("ConnectorName", locale) + "</td><td><input type=\"text\" name=\"ConnectorName\"");
		// A known name is shown read-only so an existing connector keeps its name; an empty one
		// leaves the field open for a new connector.
		if (StringUtils.isNotEmpty(connectorName)) {
			pw.print(" readonly=\"true\" value=\"" + StringEscapeUtils.escapeHtml(connectorName) + "\"");
		}
		pw.println("/></td></tr>");
		pw.println("<tr><td>" + getResourceString("ConnectorType", locale)
				+ "</td><td><input type=\"text\" name=\"ConnectorType\" readonly=\"true\" value=\""
				+ StringEscapeUtils.escapeHtml(connectorType) + "\"/></td></tr>");
		pw.println(formSnippet);
		pw.println("</table>");
		pw.println("<input type=\"submit\" value=\"" + getResourceString("Save", locale) + "\"/>");
		pw.println("</form></body></html>");
	}

	/**
	 * Posts the submitted connector configuration to the ACM servlet as an xmlRoot document and
	 * writes the outcome to the response. Returns the ACM's status: 0 when saved, -1 when nothing
	 * could be sent.
	 */
	protected int update(final HttpServletRequest req, final HttpServletResponse res, final String acmServlet,
			final String xmlRoot, final boolean isUpdate) throws IOException {
		res.setContentType("text/html");
		// The writer is closed in the finally block, so callers cannot write to the response after
		// update returns.
		PrintWriter pw = res.getWriter();
		try {
			// A missing or empty Lang falls back to English.
			String lang = StringUtils.defaultIfEmpty(req.getParameter("Lang"), "en");
			Locale locale = new Locale(lang);
			URI acmURL = getAcmURL();
			if (acmURL == null) {
				pw.println(errorSpan(getResourceString("ErrorAppConfigNoAcmURL", locale)));
				return -1;
			}
			String connectorName = req.getParameter("ConnectorName");
			String connectorType = req.getParameter("ConnectorType");
			if (StringUtils.isEmpty(connectorName) || StringUtils.isEmpty(connectorType)) {
				// Reports the first missing field and names it with its lower-cased label.
				String param = getResourceString(StringUtils.isEmpty(connectorName) ? "ConnectorName" : "ConnectorType", locale);
				pw.println(errorSpan(getFormatedResourceString("ErrorUpdateConnectorInfoMissing", param.toLowerCase(), locale)));
				return -1;
			}
			// Trimmed and lower-cased, e.g. " Files " becomes "files", to match the name that
			// getFormSnippet sends.
			connectorName = connectorName.trim().toLowerCase();

			StringBuilder sb = new StringBuilder();
			sb.append("<").append(xmlRoot).append(">");
			sb.append("<Lang>").append(StringEscapeUtils.escapeXml(lang)).append("</Lang>");
			sb.append("<ConnectorName>").append(StringEscapeUtils.escapeXml(connectorName)).append("</ConnectorName>");
			sb.append("<ConnectorType>").append(StringEscapeUtils.escapeXml(connectorType)).append("</ConnectorType>");
			sb.append("<Update>").append(String.valueOf(isUpdate)).append("</Update>");
			// Every other request parameter becomes a Param element, because the three skipped
			// ones are already sent as their own elements; getParameter gives only the first value
			// of a repeated parameter.
			for (Enumeration<?> names = req.getParameterNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				if (name.equals("ConnectorName") || name.equals("ConnectorType") || name.equals("Lang")) {
					continue;
				}
				sb.append("<Param name=\"").append(StringEscapeUtils.escapeXml(name)).append("\" value=\"")
						.append(StringEscapeUtils.escapeXml(req.getParameter(name))).append("\"/>");
			}
			sb.append("</").append(xmlRoot).append(">");

			HttpRequestServiceBase service = new HttpRequestServiceBase();
			// The servlet path is joined by plain concatenation, so acmServlet must carry any
			// separator the URL lacks.
			service.setLinkAddress(acmURL.toString() + acmServlet);
			service.setContentType("text/xml");
			service.setMethod("POST");
			String xml = service.request(sb.toString());
			if (StringUtils.isEmpty(xml) || xml.indexOf("HttpError") == 0) {
				pw.println(errorSpan(getFormatedResourceString("ErrorConfigConnectorGetConfig", StringEscapeUtils.escapeHtml(connectorName), locale)));
				return -1;
			}
			int resultCode = getResultCode(xml);
			if (resultCode == 0) {
				pw.println("<span>" + getFormatedResourceString("MsgConfigConnectorSaved", StringEscapeUtils.escapeHtml(connectorName), locale) + "</span>");
			} else {
				pw.println(errorSpan(StringEscapeUtils.escapeHtml(getErrorMessage(resultCode, xml, locale))));
			}
			return resultCode;
		} finally {
			pw.close();
		}
	}

	private String errorSpan(final String msg) {
		// The message goes in as given, so callers escape any outside text first.
		return "<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + msg + "</span>";
	}

	private String addParameters(String url, final String connectorType, final String connectorName, final String lang)
			throws UnsupportedEncodingException {
		// The first parameter added gets '?' and the rest get '&'. For example type "db", name "my
		// conn" and lang "en" give "?ConnectorType=db&ConnectorName=my+conn&Lang=en". With no
		// type, the name takes the '?'. Lang is not URL-encoded.
		char sep = '?';
		if (StringUtils.isNotEmpty(connectorType)) {
			url += sep + "ConnectorType=" + URLEncoder.encode(connectorType, "UTF-8");
			sep = '&';
		}
		if (StringUtils.isNotEmpty(connectorName)) {
			url += sep + "ConnectorName=" + URLEncoder.encode(connectorName, "UTF-8");
			sep = '&';
		}
		if (StringUtils.isNotEmpty(lang)) {
			url += sep + "Lang=" + lang;
		}
		return url;
	}

	private int getResultCode(final String xml) {
		Element elm = XmlParseUtil.parseAndGetRootElement(xml, "StatusId");
		// Returns -1 when the reply has no StatusId element, which callers treat as a failure.
		return (elm != null) ? Integer.parseInt(elm.getTextContent().trim()) : -1;
	}

	/**
	 * The ACM's own message, without a leading "Error:", else the bundle text for the code.
	 */
	private String getErrorMessage(final int resultCode, final String xml, final Locale locale) {
		Element elm = XmlParseUtil.parseAndGetRootElement(xml, "message");
		String msg = (elm != null) ? elm.getTextContent() : "";
		if (msg.startsWith("Error:")) {
			// For example "Error: path not found" becomes "path not found".
			msg = msg.substring("Error:".length()).trim();
		}
		// With no usable message, the numeric code, such as "3", is put into the bundle text
		// instead.
		return StringUtils.isNotEmpty(msg) ? msg
				: getFormatedResourceString("MsgConfigConnectorSetConfig", String.valueOf(resultCode), locale);
	}
}
