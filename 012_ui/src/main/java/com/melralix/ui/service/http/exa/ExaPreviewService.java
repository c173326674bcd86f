package com.melralix.ui.service.http.exa;

import com.melralix.ui.service.PreviewService;
import com.melralix.ui.service.http.BaseService;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/** * <p>Title: ExaPreviewService is a exa implementation of the PreviewService interface.</p> */
public class ExaPreviewService extends ExaRequestService implements BaseService, PreviewService {

	public ExaPreviewService() {

	}

	/** * Returns the raw xml of the preview of the specified document. * * @return */
	public String process(String id, String serviceId) {
		try {
			// Build the request to get the information.
			String request = "<RequestEnvelope xmlns='exa:com.exalead.xmlapplication' version='1.0'>";
			request += "<requests>";
			// The ids are XML-escaped because they sit inside single-quoted attributes.
			request += "<GetPreviewDocumentRequest xmlns='exa:com.exalead.search' leftForwards='15' serviceId='" + StringEscapeUtils.escapeXml(serviceId);
			request += "' id='" + StringEscapeUtils.escapeXml(id);
			request += "'>";
			request += "</GetPreviewDocumentRequest>";
			request += "</requests></RequestEnvelope>";

			// Get the data from the request.
			return request(request);
		} catch (Exception ex) {
			// On failure the caller receives the exception message in place of XML.
			return ex.getMessage();
		}
	}

	public String preview(Object param) {
		try {
			// Returns null for anything other than a servlet request.
			if (!(param instanceof HttpServletRequest))
				return null;
			HttpServletRequest req = (HttpServletRequest) param;
			// Build the request to get the information.
			String request = "<RequestEnvelope xmlns='exa:com.exalead.xmlapplication' version='1.0'>";
			request += "<requests>";
			// Reads the "serviceid" and "url" request parameters.
			request += "<GetPreviewDocumentRequest xmlns='exa:com.exalead.search' leftForwards='15' serviceId='" + StringEscapeUtils.escapeXml(req.getParameter("serviceid"));
			request += "' id='" + StringEscapeUtils.escapeXml(req.getParameter("url"));
			request += "'>";
			request += "</GetPreviewDocumentRequest>";
			request += "</requests></RequestEnvelope>";

			// Get the data from the request.
			return request(request);
		} catch (Exception ex) {
			return ex.getMessage();
		}
	}

}
