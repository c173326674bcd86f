/*
 * Serves files from the web application through an HTTP GET. It maps the request URI to a context
 * path by stripping the versioned resource prefix, refuses WEB-INF and META-INF paths, and streams
 * the file with a MIME type from ResourceHelper, gzip-compressing it when the client accepts gzip.
 * Missing resources and lookup failures are logged and answered with 404; errors while streaming
 * are only logged.
 */
package com.melralix.ui.faces.ui.resource;

import com.melralix.ui.util.FileHelper;

import com.melralix.ui.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class ResourceServlet extends HttpServlet {
	private boolean _debug = false;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String resourcePath = getResourcePath(request.getRequestURI());

		// Upper-casing with a fixed locale makes the check catch any letter case, such as
		// "web-inf", regardless of the server locale.
		String upperPath = resourcePath.toUpperCase(Locale.ENGLISH);
		if (upperPath.contains("WEB-INF") || upperPath.contains("META-INF")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);

			return;
		}

		ServletContext context = this.getServletContext();
		Object content;

		try {
			content = context.getResourceAsStream(resourcePath);
		} catch (Exception ex) {
			Logger.logError(context, MessageFormat.format(
							"URL \"{0}\": {1}", resourcePath, ex.getMessage()));

			response.sendError(HttpServletResponse.SC_NOT_FOUND);

			return;
		}

		// getResourceAsStream returns null for a path that does not exist.
		if (content == null) {
			Logger.logError(context, MessageFormat.format(
							"Resource \"{0}\" not found.", resourcePath));

			response.sendError(HttpServletResponse.SC_NOT_FOUND);

			return;
		}

		if (_debug) {
			Logger.logDebug(context, MessageFormat.format(
					"Streaming resource \"{0}\".", resourcePath));
		}

		InputStream is = null;
		OutputStream out = null;

		try {
			is = (InputStream) content;

			// Set the content type
			String mimeType = getMimeType(resourcePath);

			// An unknown extension gives an empty content type rather than null.
			response.setContentType(mimeType);

			// Set the cache headers
			response
					.setDateHeader("Expires", new Date(System.currentTimeMillis()
									+ 1039228928L).getTime());

			if (mimeType != null) {
				// Check if the client has requested gzip encoding
				String encoding = request.getHeader("Accept-Encoding");

				// Any Accept-Encoding value containing "gzip" selects compression; the header is
				// set before the body is written.
				if ((StringUtils.isNotEmpty(encoding)) && (encoding.indexOf("gzip") != -1)) {
					response.setHeader("Content-Encoding", "gzip");
					out = new GZIPOutputStream(response.getOutputStream(), 2048);
				} else {
					out = response.getOutputStream();
				}

				FileHelper.writeToStream(is, out);
			}

			if (_debug) {
				Logger.logDebug(context, MessageFormat.format(
						"Streamed resource \"{0}\" successfully.", resourcePath));
			}
		} catch (Exception ex) {
			Logger.logError(context, MessageFormat.format(
					"Error streaming resource \"{0}\": \"{1}\".",
					resourcePath, ex.getMessage()));
		} finally {
			if (is != null) {
				is.close();
			}

			if (out != null) {
				// Closing the GZIPOutputStream finishes the compressed data, so it has to happen
				// before the response stream is closed.
				out.close();
			}
			response.getOutputStream().flush();
			response.getOutputStream().close();
		}
	}

	public String getServletInfo() {
		return "Streaming resources to a http response";
	}

	protected String getResourcePath(String requestURI) {
		int patternIndex = requestURI.indexOf(ResourceHelper.VDR_RESOURCE_PATTERN);
		// Example: "/app" + VDR_RESOURCE_VERSION_PATTERN + "/yui/a.js" gives "/yui/a.js"; a URI
		// without VDR_RESOURCE_PATTERN is used whole.
		return (patternIndex != -1) ? (requestURI.substring(patternIndex
				+ ResourceHelper.VDR_RESOURCE_VERSION_PATTERN.length(),
				requestURI.length()))
				: requestURI;
	}

	protected String getMimeType(String resourcePath) {
		// The lookup uses the extension as FileHelper returns it, so a differently cased extension
		// can miss the map.
		return ResourceHelper.getMimeType(FileHelper.getExtension(resourcePath));
	}
}
