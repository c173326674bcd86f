/*
 * Serves the page for adding a connector. A GET reloads configuration, picks the UI locale from
 * the Lang parameter and asks the ACM's getConfigForm servlet for a blank form for the requested
 * connector type. It then writes either that form or a red error span into the HTML response. A
 * POST passes the submitted fields to the inherited update with the update flag set to false, so
 * the ACM treats them as a new connector, and only logs whether the returned code was zero.
 */
package com.melralix.ui.connector;

import com.melralix.ui.service.http.HttpHelper;
import com.melralix.ui.util.I18NUtil;
import com.melralix.ui.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class AddConnectorServlet extends ConnectorServlet {

	@Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse res)
                throws ServletException, IOException {

        res.setContentType("text/html");
        PrintWriter pw = res.getWriter();

		// Configuration is reloaded before anything else; if that fails, the page shows only the
		// exception text and nothing further runs.
		try {
			reloadConfig();
		} catch (ConfigurationException ex) {
			pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" +
					ex.toString() + "</span>");
        	pw.close();
        	return;
		}
		
        String lang = req.getParameter("Lang");
        // A missing or empty Lang falls back to "en", so the locale lookups below always receive a
        // language string.
        if (StringUtils.isEmpty(lang)) {
        	lang = "en";
        }
        Locale locale = I18NUtil.getLocaleFromStandardLocaleString(lang);
        
        URI acmURL = getAcmURL();
        if (acmURL == null) {
        	pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" +
        			getResourceString("ErrorAppConfigNoAcmURL", locale) + "</span>");
        	pw.close();
        	return;
        }
        
        String connectorType = req.getParameter("ConnectorType");
        if (StringUtils.isEmpty(connectorType)) {
			String param = getResourceString("ConnectorType", locale).toLowerCase();
        	pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" +
        			getFormatedResourceString("ErrorUpdateConnectorInfoMissing", param, locale) + "</span>");
        	pw.close();
        	return;
        }

        try {
            // The connector name is passed as "" because a new connector has no name yet; the form
            // is requested for the type alone.
            String formSnippet = getFormSnippet(acmURL.toString() + "getConfigForm", connectorType, "", locale);
            if (StringUtils.isEmpty(formSnippet)) {
            	pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" +
            			getFormatedResourceString("ErrorConfigConnectorGetConfig", StringEscapeUtils.escapeHtml(connectorType), locale) + "</span>");
            	// This early return still closes the writer, because it runs inside the try whose
            	// finally block calls pw.close().
            	return;
            }
        	// A snippet starting with "error" carries a message after that prefix, which is
        	// HTML-escaped before it is shown.
        	if (formSnippet.startsWith("error")) {
        		pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" +
        				StringEscapeUtils.escapeHtml(formSnippet.substring("error".length())) + "</span>");
        	} else if (formSnippet.indexOf("HttpError") == 0) {
        		// The text after "HttpError" is parsed as a status code; for "HttpError404", 404
        		// is passed to HttpHelper. A non-numeric suffix throws NumberFormatException,
        		// which the generic catch below turns into an escaped message.
        		pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" +
        				HttpHelper.getErrorMessage(Integer.parseInt(formSnippet.substring("HttpError".length())), acmURL.toString()) +
        				"</span>");
        	} else {
                Logger.log(MessageFormat.format("Adding a connector to the \"{0}\" connector type.", connectorType));
                // The empty name here matches the blank form requested above.
                writeForm(pw, req.getRequestURI(), getResourceString("TitleConnectorAdd", locale), 
                		getResourceString("ConnectorConfig", locale), connectorType, "", formSnippet, locale);
        	}
        } catch (IOException ex) {
        	pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" +
        			getFormatedResourceString("ErrorConfigConnectorGetConfig", StringEscapeUtils.escapeHtml(connectorType), locale) + "</span>");
        } catch (Exception ex) {
        	pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" +
        			StringEscapeUtils.escapeHtml(ex.toString()) + "</span>");
        } finally {
	        pw.close();
        }
    }

	@Override
	protected void doPost(final HttpServletRequest req, final HttpServletResponse res)
				throws ServletException, IOException {
	    int resultCode = update(req, res, "setConnectorConfig", "ConnectorConfig", false);
        if (resultCode == 0) {
            Logger.log(MessageFormat.format("Successfully added the \"{0}\" connector.", req.getParameter("ConnectorName")));
        } else {
            Logger.log(MessageFormat.format("Failed to add the \"{0}\" connector.", req.getParameter("ConnectorName")));
        }
    }

    /**
     * Returns a short description of the servlet.
     */
    @Override
    public String getServletInfo() {
        return "This servlet is used for adding a new connector to a specific connector type.";
    }
}
