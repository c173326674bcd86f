/*
 * Builds a search query from a hit's metadata and runs it through an HTTP search service.
 * handleRequest takes the hit, a search context and the service. getQuery turns the configured
 * params into a value expression with parseParams and, unless the configured servers are empty or
 * "all", restricts it with the OR list from parseServers. The query is stored in the context and
 * the raw response string is returned.
 */
package com.melralix.ui.service;

import com.melralix.ui.domain.SearchContext;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.service.http.HttpSearchService;

import org.apache.commons.lang.StringUtils;

public class MashupRelService extends MashupBaseService
{
    private static final long serialVersionUID = 1L;

    /**
     * Returns null when no query can be built or when the context or service is null. The asserts
     * only run with assertions enabled, so otherwise a wrong type fails at the cast.
     */
    public String handleRequest(Object ... params)
    {
        assert(params.length==3);

        String query = getQuery(params[0]);
        if(StringUtils.isEmpty(query))
        {
            return query;
        }

        assert(params[1] instanceof SearchContext);
        assert(params[2] instanceof HttpSearchService);

        SearchContext context = (SearchContext)params[1];
        if(context==null) return null;

        HttpSearchService service = (HttpSearchService)params[2];
        if(service==null) return null;

        String str = "<?xml>";
        context.setQuery(query);
        str = service.search(context.getSearchCriteria());
        if(StringUtils.isEmpty(str))
        {
            return str;
        }
        return str;
    }

    public boolean isNotEmpty()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean handleMashup(Object ... params)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Example: params "field:partno,OR,field:name" with partno A1 and name Bolt, plus servers
     * "s1,s2", give A1 OR Bolt AND (s1 OR s2). Empty params or an empty expansion return null.
     */
    protected String getQuery(Object data)
    {
        String params = getParams();
        if(StringUtils.isEmpty(params))
        {
            return null;
        }

        params = parseParams(params, data);
        if(StringUtils.isEmpty(params))
        {
            return null;
        }

        String ret = params;

        String servers = parseServers(getServers());
        if((!StringUtils.isEmpty(servers))&&!servers.equalsIgnoreCase("all"))
        {
            ret += " AND (" + servers + ")";
        }

        return ret;
    }

    /**
     * Joins trimmed comma-separated server names with OR, so " a, b" becomes a OR b.
     */
    protected String parseServers(String servers)
    {
        StringBuilder ret = new StringBuilder();
        String[] tokens = StringUtils.split(servers, ",");
        for(String token : tokens)
        {
            token = token.trim();
            if(ret.length()>0) ret.append(" ").append("OR").append(" ");
            ret.append(token.trim());
        }

        return ret.toString();
    }

    /**
     * Field values are read from stored metadata first, then display metadata, and empty values
     * are dropped. A bare OR or AND token, matched without trimming and ignoring case, is copied
     * as the operator. Other tokens are ignored, and data that is not an XMLHit returns null.
     */
    protected String parseParams(String params, Object data)
    {
        // if any of the parameters are null return error
        XMLHit hit = null;
        if(data instanceof XMLHit)
        {
            hit = (XMLHit)data;
        }
        if(hit==null) return null;

        String[] tokens = StringUtils.split(params, ",");
        StringBuilder ret = new StringBuilder();
        for(String token : tokens)
        {
            String[] pair = StringUtils.split(token, ":");
            if(pair.length == 2)
            {
                if(pair[0].trim().equalsIgnoreCase("field"))
                {
                    String val = hit.getMeta(pair[1].trim());
                    if(StringUtils.isEmpty(val))
                    {
                        val = hit.getDispMeta(pair[1].trim());
                    }
                    if(StringUtils.isNotEmpty(val))
                    {
                        if(ret.length()>0) ret.append(" ");
                        ret.append(val.trim());
                    }
                }
            }
            else if(pair.length == 1)
            {
                if(pair[0].equalsIgnoreCase("OR"))
                {
                    if(ret.length()>0) ret.append(" ");
                    ret.append("OR");
                }
                else if(pair[0].equalsIgnoreCase("AND"))
                {
                    if(ret.length()>0) ret.append(" ");
                    ret.append("AND");
                }
            }
        }

        return ret.toString();
    }
}
