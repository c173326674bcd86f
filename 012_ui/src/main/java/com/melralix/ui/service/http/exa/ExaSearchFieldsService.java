package com.melralix.ui.service.http.exa;

import com.melralix.ui.service.SearchFieldsAdminService;

/** * <p>Title: ExaSearchFieldsService is a exa implementation of the * SearchFieldsAdminService interface.</p> */
public class ExaSearchFieldsService extends ExaRequestService implements SearchFieldsAdminService {
    /** * Gets the raw xml including all of the fields. * * @return */
    public String getSearchFields() {
        return process("GetSearchFieldsAdminRequest", "exa:com.exalead.corporate.front.model.admin");
    }
    /** * Returns the processed raw xml. * * @return */
    public String process(String req, String xmlns) {
        try {
            // Build the request to get the information.
            String request = "<RequestEnvelope xmlns='exa:com.exalead.xmlapplication' version='1.0'>";
            request += "<requests>";
            request += "<" + req + " xmlns='" + xmlns + "' leftForwards='15' serviceId='' name='default'>";
            request += "</" + req + ">";
            request += "</requests></RequestEnvelope>";

            // Get the data from the request.
            return request(request);
        } catch (Exception ex) {
            return ex.getMessage();
        }

    }

}
