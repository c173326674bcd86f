/*
 * Serves the page for editing an existing connector and accepts the edited result. A GET reloads
 * the configuration and resolves the locale, the ACM URL and the named connector's type. It then
 * asks the ACM for the connector's settings as an editable form snippet and writes that snippet
 * into a form. Each failure along the way prints a red error span and stops. A POST hands the
 * submitted form to the inherited update routine with the setConnectorConfig command and logs
 * whether that routine returned 0.
 */
package com.melralix.ui.connector;

import com.melralix.common.conf.SourceConfiguration;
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

public class UpdateConnectorServlet extends ConnectorServlet {

    protected void doGet(final HttpServletRequest req,
                         final HttpServletResponse res)
            throws ServletException, IOException {
        // set the content type
        res.setContentType("text/html");
        // get the writer
        PrintWriter pw = res.getWriter();
        // reload the config
        try {
            // Reloads first so the connector lookup below sees the current configuration; on
            // failure only the exception text is written.
            reloadConfig();
        } catch (ConfigurationException ex) {
            pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + ex.toString() + "</span>");
            pw.close();
            return;
        }
        // get the language/locale to use
        String lang = req.getParameter("Lang");
        // A missing or empty Lang parameter falls back to English.
        if (StringUtils.isEmpty(lang)) {
            lang = "en";
        }
        Locale locale = I18NUtil.getLocaleFromStandardLocaleString(lang);
        // get the ACM URL
        URI acmURL = getAcmURL();
        if (acmURL == null) {
            pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + getResourceString("ErrorAppConfigNoAcmURL", locale) + "</span>");
            pw.close();
            return;
        }
        // get the parameters from the request
        // ConnectorName
        String connectorName = req.getParameter("ConnectorName");
        if(StringUtils.isEmpty(connectorName)) {
            // The localized label of the missing parameter is lowercased and placed into the error
            // message.
            String param = getResourceString("ConnectorName", locale).toLowerCase();
            pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + getFormatedResourceString("ErrorUpdateConnectorInfoMissing", param, locale) + "</span>");
            pw.close();
            return;

        }
        // Normalized before lookup, so " MyConn " is looked up as "myconn".
        connectorName = connectorName.trim().toLowerCase();
        // connector type
        String connectorType = "";
        SourceConfiguration dsConfig = getDataSourceConfig(connectorName);
        if(dsConfig == null) {
            pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + getFormatedResourceString("ErrorConfigConnectorNotExistConnector", StringEscapeUtils.escapeHtml(connectorName), locale) + "</span>");
            pw.close();
            return;
        }
        // get the connector type
        connectorType = dsConfig.getConnectorType();
        if(StringUtils.isEmpty(connectorType)) {
            pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + getFormatedResourceString("ErrorConfigConnectorNoType", StringEscapeUtils.escapeHtml(connectorName), locale) + "</span>");
            pw.close();
            return;
        }
        // try to get the connector configuration as an editable form snippet
        try {
            // The endpoint name is concatenated directly onto the ACM URL's string form, with no
            // separator added.
            String formSnippet = getFormSnippet(acmURL.toString()
                    + "getConnectorConfigToEdit", "", connectorName, locale);
            // The reply is sorted by its form: empty means nothing came back, an "error" prefix
            // carries a message shown after the prefix, a "HttpError" prefix carries an HTTP
            // status code, and anything else is the form snippet itself.
            if (StringUtils.isEmpty(formSnippet)) {
                pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + getFormatedResourceString("ErrorConfigConnectorGetConfig", StringEscapeUtils.escapeHtml(connectorName), locale) + "</span>");
            } else if (formSnippet.startsWith("error")) {
                pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + formSnippet.substring("error".length()) + "</span>");
            } else if (formSnippet.indexOf("HttpError") == 0) {
                // For a reply of "HttpError404" the code 404 is parsed out and turned into a
                // message; a non-numeric suffix throws NumberFormatException, which the generic
                // catch below prints.
                pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + HttpHelper.getErrorMessage(Integer.parseInt(formSnippet.substring("HttpError".length())), acmURL.toString()) + "</span>");
            } else {
                Logger.log(MessageFormat.format("Updating the \"{0}\" connector.", connectorName));
                // write the form
                writeForm(pw, req.getRequestURI(),
                        getResourceString("TitleConnectorUpdate", locale),
                        getResourceString("ConnectorConfig", locale),
                        connectorType,
                        connectorName, formSnippet, locale);
            }
        } catch (IOException ex) {
            // The returns in these handlers still run the finally block, so the writer is closed
            // on every path through this try.
            pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + getFormatedResourceString("ErrorConfigConnectorGetConfig", StringEscapeUtils.escapeHtml(connectorName), locale) + "</span>");
            return;
        } catch (Exception ex) {
            pw.println("<span style=\"color:red;font-size:11px;font-family: arial,helvetica,sans-serif;\">" + ex.toString() + "</span>");
            return;
        } finally {
            pw.close();
        }
    }

    protected void doPost(final HttpServletRequest req,
                          final HttpServletResponse res)
            throws ServletException, IOException {
        // Only a result code of 0 is logged as success; the name logged is the raw ConnectorName
        // parameter, not trimmed or lowercased as in doGet.
        int resultCode = update(req, res, "setConnectorConfig", "ConnectorConfig", true);
        if (resultCode == 0) {
            Logger.log(MessageFormat.format("Successfully updated the \"{0}\" connector.", req.getParameter("ConnectorName")));
        } else {
            Logger.log(MessageFormat.format("Failed to update the \"{0}\" connector.", req.getParameter("ConnectorName")));
        }
    }

    public String getServletInfo() {
        return "This servlet is used for updating a specific connector.";
    }
}
