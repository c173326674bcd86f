/*
 * Keeps the login's raw security tokens and copies configuration into a paired SolrSearchService.
 * initParams runs the base setup, then, when the stored params list holds a SolrSearchService at
 * index 1, fills its excluded fields, summary field, mappings and refinement categories from a
 * Config passed as the second argument. checkSeeCredentials stores the "_securityToken" value
 * after a successful base check, and SolrSearchService later reads it to build its security
 * filter.
 */
package com.melralix.ui.service.http.solr;

import com.melralix.ui.dat.Config;
import com.melralix.ui.service.http.HttpTokenSecurityService;

import java.util.List;
import java.util.Map;

public class SolrSecurityService extends HttpTokenSecurityService {

    public static final String SOLR_SECURIRY_WIN_PREFIX = "windows\\:";

    /**
     * Kept as received; SolrSearchService adds per-token security clauses only when this is a
     * List.
     */
    private Object _solrSecurityTokens = null;

    /**
     * Returns unformatted solr security tokens
     * @return the security tokens as they were received
     */
    public Object getSolrSecurityTokens() {
        return _solrSecurityTokens;
    }

    public void setSolrSecurityTokens(Object securityTokens) {
        this._solrSecurityTokens = securityTokens;
    }

    /**{@inheritDoc} */
    @Override
    public void initParams(Object... params) throws InstantiationException, IllegalAccessException {
        super.initParams(params);
        List<Object> lst = null;
        Object temp = getParams();
        if (temp instanceof List<?>) {
            lst = (List<Object>) temp;
            if (lst.size() > 1) {
                Object param = lst.get(1);
                if (param instanceof SolrSearchService) {
                    SolrSearchService service = (SolrSearchService) param;
                    //set-up parameters from config
                    Config config = (Config) params[1];
                    // The summary field must be set before any search, since the search service
                    // throws when it is empty.
                    service.setExcludedFields(config.getExcludedFields());
                    service.setSummaryField(config.getSummaryField());
                    service.setMappingFields(config.getMappingFields());
                    service.setRefinementCategories(config.getRefinementCategories());
                }
            }
        }
    }

    /**{@inheritDoc} */
    @Override
    public int checkSeeCredentials(Object params) {
        if (super.checkSeeCredentials(params) == 1) {
            Map<String, Object> args = (Map<String, Object>) params;
            // Stored only when the base check returns 1; on 0 the earlier tokens stay in place.
            setSolrSecurityTokens(args.get("_securityToken"));
            return 1;
        }
        return 0;

    }
}
