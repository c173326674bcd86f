/*
 * Wraps one request element, named by req in namespace xmlns with an empty serviceId, in an XML
 * envelope and sends it through the inherited request method.
 */
package com.melralix.ui.service.http.exa;

import com.melralix.ui.service.http.HttpSecureRequestService;

public class ExaRequestService extends HttpSecureRequestService {

	public ExaRequestService() {

	}

	public String process(String req, String xmlns) {
		try {
			// Build the request to get the information.
			String request = "<RequestEnvelope xmlns='exa:com.exalead.xmlapplication' version='1.0'>";
			request += "<requests>";
			// req and xmlns go in without XML escaping, so callers pass fixed names, as
			// ExaCategoryService does.
			request += "<" + req + " xmlns='" + xmlns + "' leftForwards='15' serviceId=''>";
			request += "</" + req + ">";
			request += "</requests></RequestEnvelope>";

			// Get the data from the request.
			return request(request);
		} catch (Exception ex) {
			return ex.getMessage();
		}
	}
}
