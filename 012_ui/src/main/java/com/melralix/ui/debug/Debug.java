/*
 * Builds debug text from the exaSearch controller by running its internal request twice, first
 * with requestToEngine off and then on, and joining the non-empty results.
 */
package com.melralix.ui.debug;

import com.melralix.ui.control.xml.XmlSearchController;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;

import org.apache.commons.lang.StringUtils;

public class Debug {
    public Debug() {
    }

    public String getXml() {
        try {
            XmlSearchController exaSearch = (XmlSearchController) FacesContextHelper.getComponent("#{exaSearch}",
                                                                                                  XmlSearchController.class);
            if (exaSearch != null) {
				SearchCriteria criteria = exaSearch.getCriteria();
				criteria.setRequestToEngine(false);
                StringBuilder sb = new StringBuilder();
                String ret = exaSearch.handleInternalRequest();
                if (StringUtils.isNotEmpty(ret)) {
                    sb.append(ret);
                }
                // The flag is left true afterwards, whatever it was before this call.
                criteria.setRequestToEngine(true);
                ret = exaSearch.handleInternalRequest();
                if (StringUtils.isNotEmpty(ret)) {
                    sb.append(ret);
                }
                return sb.toString();
            }
        } catch (Exception ex) {
            return ex.toString();
        }
        // Reached only when the controller lookup returns null.
        return Info.getDisplayString("Could not get debug info.");
    }

    public String getError() {
        return _error;
    }

    private String _error = "";

}
