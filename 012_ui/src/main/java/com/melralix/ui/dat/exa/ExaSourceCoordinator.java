/*
 * Loads the search sources for a user and installs them as the current source manager. getSources
 * takes the session's search service, queries corporate/tree:Top/Source with the user's
 * credentials and parses the sources. When at least one is found it returns their names joined by
 * commas and builds a SourceMgr whose selection comes from the default sources of the
 * application-scope sourceCoord bean, reached through the static helper. When none are found the
 * manager is left unchanged.
 */
package com.melralix.ui.dat.exa;

import com.melralix.ui.dat.SourceCoordinator;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.SourceMgr;
import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.service.http.HttpSearchService;
import com.melralix.ui.service.http.exa.ExaSearchService;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.ServletContextHelper;
import com.melralix.ui.xml.dom.exa.XmlDomExaParse;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.jdom.JDOMException;

public class ExaSourceCoordinator extends SourceCoordinator {
    public static String getDefaultSourceCategoriesString() throws DataStoreException, ObjectNotFoundException {
		ExaSourceCoordinator exSrcCoord = (ExaSourceCoordinator) FacesContextHelper.getComponent(
																				"#{applicationScope.sourceCoord}",
																				ExaSourceCoordinator.class);
		return exSrcCoord.getDefaultSources();
    }
	/**
     * Send a search request to the search engine based on given search service.
	 * 
	 */
    public String getSources(User user) throws DataStoreException, ObjectNotFoundException {
        // Stays empty when parsing yields null or no sources, so callers get an empty string
        // rather than null in that case.
        String sources = "";
        HttpSession session = FacesContextHelper.getSession();
        // The service is looked up under the session name searchService, with ExaSearchService
        // passed as the expected class.
        HttpSearchService searchService = (HttpSearchService) ServletContextHelper.getComponent(session, "searchService", ExaSearchService.class);
        
        String str = searchService.search("corporate/tree:Top/Source", user.getUsername(), user.getPassword());
        List<Category> categories = null;
        XmlDomExaParse parser = new XmlDomExaParse("/ResponseEnvelope/responses/SearchResponse");
        try {
            categories = parser.getSources(str);
			if (categories != null && categories.size() > 0) {
	            StringBuilder sb = new StringBuilder();
	            for (Category cat : categories) {
	                // A comma goes before every name except the first, e.g. sources A, B and C
	                // give A,B,C.
	                if (sb.length()>0) {
	                    sb.append(",");	
	                }
	                sb.append(cat.getName());
	            }
	            sources = sb.toString();
				SourceMgr srcMgr = new SourceMgr();
				srcMgr.setSources(categories);
				// Defaults come from the application-scope bean, not from this instance, and are
				// applied only after the manager has its sources; the manager replaces the current
				// one only once it is fully built.
				String selectedSourcesStr = getDefaultSourceCategoriesString();
				srcMgr.initSelectedSources(selectedSourcesStr);
				setSourceManager(srcMgr);
	        }
        } catch (NullPointerException ex) {
            throw new ObjectNotFoundException(ex.getMessage());
        } catch (JDOMException ex) {
            throw new DataStoreException(ex);
        } catch (IOException ex) {
            throw new DataStoreException(ex);
        } 
        if (sources == null) {
            return null;
        }
        return sources;
    }
}
