/*
 * Fetches category trees from the search engine for a user. getCategories sends the query
 * corporate/tree:Top with the user's credentials through the given HttpSearchService, and
 * XmlDomExaParse turns the response into root categories using the configured engine version.
 * getDefaultCategoriesString looks up a coordinator bean in application scope by name and asks it
 * for the defaults stored under a key.
 */
package com.melralix.ui.dat.exa;

import com.melralix.ui.dat.CategoryCoordinator;
import com.melralix.ui.dat.ICategoryCoordinator;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.service.http.HttpSearchService;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.xml.dom.exa.XmlDomExaParse;

import java.util.List;

import org.jdom.JDOMException;

public class ExaCategoryCoordinator extends CategoryCoordinator {
	
    public String getDefaultCategoriesString(String facesKey, String dbKey, Class cls) throws DataStoreException, ObjectNotFoundException {
		// facesKey is spliced into the expression, so a key k resolves #{applicationScope.k}; the
		// bean found must implement ICategoryCoordinator or the cast throws ClassCastException.
		ICategoryCoordinator catCoord = (ICategoryCoordinator) FacesContextHelper.getComponent(
																				"#{applicationScope." + facesKey + "}",
																				cls);
		return catCoord.getDefaultCategories(dbKey);
    }
	/**
     * Send a search request to the search engine based on given search service.
	 * 
	 */
    public List<com.melralix.ui.domain.Category> getCategories(User user, Object param) throws JDOMException,
                                                                                 DataStoreException {
		// Checked only when assertions are enabled; otherwise a wrong type fails at the cast
		// below.
		assert param instanceof HttpSearchService;
		
        HttpSearchService searchService = (HttpSearchService) param;
        String str = searchService.search("corporate/tree:Top", user.getUsername(), user.getPassword());
        List<com.melralix.ui.domain.Category> Categories = null;
        XmlDomExaParse parser = new XmlDomExaParse("/ResponseEnvelope/responses/SearchResponse");
        try {
            Categories = parser.getRootCategories(str, true, FacesContextHelper.getConfig().getSearchEngineVersion());
        } catch (Exception ex) {
            throw new DataStoreException(ex);
        } finally {
            parser = null;
        }
        return Categories;
    }
}
