/*
 * Builds a where-used view for one search hit from relationship metadata stored as JSON.
 * handleMashup clears the inherited relationship groups and selection. getRelationships then sends
 * a field query built from the hit's id through handleInternalRequest, parses the response into
 * the supplied StructuredDocument and passes it to updateRelationships. For every returned hit,
 * each configured field's value is handed to addRelationships as JSON, which adds that hit under
 * one group per relationship name, and the first group is then selected. Callers pass params as
 * hit, search context, search service and document, in that order.
 */
package com.melralix.ui.service;

import com.melralix.ui.dat.Config;
import com.melralix.ui.domain.Item;
import com.melralix.ui.domain.ItemBase;
import com.melralix.ui.domain.ItemList;
import com.melralix.ui.domain.SearchContext;
import com.melralix.ui.domain.StructuredDocument;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.service.http.HttpSearchService;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.FileHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.xml.dom.exa.XmlDomExaParse;

import java.text.MessageFormat;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;
import org.openfaces.org.json.JSONArray;
import org.openfaces.org.json.JSONException;
import org.openfaces.org.json.JSONObject;

public class MashupJSONWhereUsedService extends MashupRelationshipService
{
    public void onSelectRelationship(ActionEvent event)
    {
    }

    /**
     * Clearing first means a repeat call for another hit never keeps groups from the previous one,
     * and the empty selection also resets the cached children through updateContext.
     */
    @Override
    public boolean handleMashup(Object ... params)
    {
        // Clear relationships
        setSelectedRelationship("");
        ItemList relationships = getRelationshipsList();
        if(relationships!=null)
        {
            relationships.clear();
        }

        // Returns false when an input is missing, the search returns nothing or the response
        // reports an HttpError, and true once parsing was attempted, even if it failed.
        return getRelationships(params);
    }

    /**
     * Expects params as the JSON metadata string, a non-empty id and the related XMLHit. Any
     * missing or empty one, or a hit without a display title or id, returns false before the list
     * is touched.
     */
    @Override
    protected boolean addRelationships(Object ... params)
    {
        ItemList relationships = getRelationshipsList();
        if(relationships==null)
        {
            return false;
        }

        String meta = "";
        if(params[0] instanceof String)
        {
            meta = params[0].toString();
        }
        if(StringUtils.isEmpty(meta)) return false;

        JSONObject rels = null;
        JSONArray relTypes = null;
        try
        {
            rels = new JSONObject(meta);

            // The JSON must have exactly one top-level key, and the keys of its object value
            // become the relationship names. For {"structure":{"parent":…,"child":…}} the names
            // are parent and child, while none or two top-level keys return false.
            relTypes = rels.names();
            if((relTypes==null)||(relTypes.length()!=1))
            {
                Logger.logError("There should be only one element named \"structure\" at the first level of the \"structure\" metadata.");
                return false;
            }

            String name = relTypes.get(0).toString();
            rels = rels.getJSONObject(name);
            relTypes = rels.names();
        }
        catch(JSONException ex)
        {
            Logger.logError(ex.toString());
            return false;
        }

        if((rels==null)||(relTypes==null))
        {
            return false;
        }

        String id = "";
        if(params[1] instanceof String)
        {
            id = params[1].toString();
        }
        if(StringUtils.isEmpty(id)) return false;

        XMLHit hit = null;
        if(params[2] instanceof XMLHit)
        {
            hit = (XMLHit)params[2];
        }
        if(hit==null) return false;

        String hitTitle = hit.getDispMeta("title");
        if(StringUtils.isEmpty(hitTitle)) return false;
        String hitId = hit.getDispMeta("id");
        if(StringUtils.isEmpty(hitId)) return false;
        try
        {
            // Each space in the hit id becomes a backslash followed by a plus sign, because
            // replace works on literal text, so "a b" becomes a\+b.
            hitId = hitId.replace(" ", "\\+");
            for(int idx=0; idx<relTypes.length(); idx++)
            {
                String relName = relTypes.get(idx).toString();
                if(StringUtils.isEmpty(relName)) continue;

                // Groups are looked up by name, so a second hit naming the same relationship
                // reuses the group instead of adding a duplicate. New groups are created as
                // ItemList so the cast below holds for them.
                Item rel = relationships.getItemByName(relName);
                if(rel==null)
                {
                    rel = new ItemList();
                    rel.setName(relName);
                    relationships.addItem(rel);
                }

                ItemList lst = (ItemList)rel;
                id = "id:" +hitId;
                // Children are deduplicated by their "id:"-prefixed id, so the same hit reached
                // through several fields appears once per group.
                Item child = lst.getItemById(id);
                if(child==null)
                {
                    child = new ItemBase("id:" +hitId, hitTitle);
                    lst.addItem(child);
                }
            }
        }
        catch(Exception ex)
        {
            // Any failure, including a cast of an existing group that is not an ItemList, logs and
            // returns false, and groups added before the failure stay in the list.
            Logger.logError(ex.toString());
            return false;
        }

        return true;
    }

    /**
     * Uses params as hit, search context and search service. Returns null when any is missing,
     * when the hit has no id in either metadata map or when no field token is configured, and
     * otherwise returns the raw search response.
     */
    private String handleInternalRequest(Object ... params)
    {
        XMLHit hit = null;
        if(params[0] instanceof XMLHit)
        {
            hit = (XMLHit)params[0];
        }
        if(hit==null) return null;

        SearchContext context = null;
        if(params[1] instanceof SearchContext)
        {
            context = (SearchContext)params[1];
        }
        if(context==null) return null;

        HttpSearchService service = null;
        if(params[2] instanceof HttpSearchService)
        {
            service = (HttpSearchService)params[2];
        }
        if(service==null) return null;

        // Stored metadata is preferred over display metadata for the id.
        String id = hit.getMeta("id");
        if(StringUtils.isEmpty(id))
        {
            id = hit.getDispMeta("id");
        }
        if(StringUtils.isEmpty(id)) return null;

        // The id is reduced to a quoted file name without path, as traced at getItemId.
        id = getItemId(id);

        // Each "field:name" token of the comma-separated params adds a clause +name:<id>, and
        // clauses are joined with %20. With params "field:partno,field:alt" and id "part" in
        // quotes, the query is +partno:"part"%20+alt:"part". Tokens without exactly one colon, or
        // with another key, are skipped.
        String tmp = getParams();
        String[] tokens = StringUtils.split(tmp, ",");
        StringBuilder sb = new StringBuilder();
        for(int idx=0; idx<tokens.length; idx++)
        {
            String[] pair = StringUtils.split(tokens[idx], ":");
            if(pair.length != 2) continue;
            if(pair[0].trim().equalsIgnoreCase("field"))
            {
                if(sb.length()>0) sb.append("%20");
                sb.append("+").append(pair[1].trim()).append(":").append(id);
            }
        }

        if(sb.length()>0)
        {
            // The query is written into the shared context before searching, so the context keeps
            // this query afterwards.
            context.setQuery(sb.toString());
            String str = "<?xml>";
            str = service.search(context.getSearchCriteria());
            if(StringUtils.isEmpty(str))
            {
                return str;
            }
            return str;
        }

        return null;
    }

    /**
     * Checks hit (params[0]), context (params[1]) and document (params[3]) here, while the search
     * service at params[2] is checked by handleInternalRequest.
     */
    private boolean getRelationships(Object ... params)
    {
        // if any of the parameters are null return error
        XMLHit hit = null;
        if(params[0] instanceof XMLHit)
        {
            hit = (XMLHit)params[0];
        }
        if(hit==null) return false;
        String id = hit.getMeta("id");
        if(StringUtils.isEmpty(id))
        {
            id = hit.getDispMeta("id");
        }
        if(StringUtils.isEmpty(id)) return false;

        SearchContext context = null;
        if(params[1] instanceof SearchContext)
        {
            context = (SearchContext)params[1];
        }
        if(context==null) return false;
        StructuredDocument doc = null;
        if(params[3] instanceof StructuredDocument)
        {
            doc = (StructuredDocument)params[3];
        }
        if(doc==null) return false;

        // An empty response returns false without reporting anything to the user.
        String str = handleInternalRequest(params);
        if(StringUtils.isEmpty(str))
        {
            return false;
        }
        FacesContext facesContext = FacesContextHelper.getFacesContext();
        // A response containing HttpError is passed to Info.getDisplayString and the resulting
        // text is reported through the faces context.
        if(str.indexOf("HttpError")!=-1)
        {
            // HttpError, cannot connect to search engine service
            String msg = Info.getDisplayString(str);
            Logger.reportError(facesContext, msg, true);
            return false;
        }
        else
        {
            Config config = FacesContextHelper.getConfig();
            if(config==null)
            {
                Logger.reportError(facesContext, MessageFormat.format(Info.getDisplayString("ErrorNullPointer"), Info.getDisplayString("Configuration")), true);
                return false;
            }
            // The configured search-engine version is stored on the document before the parser
            // receives it.
            doc.setVersion(config.getSearchEngineVersion());

            XmlDomExaParse parser = new XmlDomExaParse(context.getSearchCriteria().getRootPath());
            try
            {
                parser.setDoc(doc);
                // Only a successful parse that yields elements updates relationships. A parse
                // failure or exception is reported, but the method still returns true.
                if(parser.parse(str, null))
                {
                    if(doc.isNotEmpty())
                    {
                        // The untransformed hit id is passed on, not the quoted file name used in
                        // the query.
                        updateRelationships(doc, id);
                    }

                }
                else
                {
                    Logger.reportError(facesContext, "ErrorParseResults", true);
                }
            }
            catch (Exception ex)
            {
                Logger.reportError(facesContext, ex.getMessage(), true);
            }
            finally
            {
                parser = null;
                parser = null;
                doc = null;
            }
            return true;
        }
    }

    /**
     * Reads the same field tokens as the query. For each returned hit, each field's display value
     * goes to addRelationships as JSON, and its boolean result is ignored. Document elements are
     * cast to XMLHit.
     */
    protected void updateRelationships(StructuredDocument doc, String id)
    {
        String tmp = getParams();
        String[] tokens = StringUtils.split(tmp, ",");
        if((tokens==null)||(tokens.length==0)) return;

        List<Object> objects = doc.getElements();

        for(Object obj : objects)
        {
            XMLHit hit = (XMLHit)obj;
            for(int idx=0; idx<tokens.length; idx++)
            {
                String[] pair = StringUtils.split(tokens[idx], ":");
                if(pair.length != 2) continue;
                if(pair[0].trim().equalsIgnoreCase("field"))
                {
                    String meta = hit.getDispMeta(pair[1].trim());
                    if(StringUtils.isNotEmpty(meta))
                    {
                        addRelationships(meta, id, hit);
                    }
                }
            }
        }

        ItemList relationships = getRelationshipsList();
        if(relationships.isNotEmpty())
        {
            // Selecting the first group also fills the cached children through
            // setSelectedRelationship. With no groups, the selection stays empty as handleMashup
            // left it.
            setSelectedRelationship(relationships.getItem(0).getName());
        }
    }

    /**
     * Worked example: for dir%2Fsub%2Fpart.prt, the text after the last %2F is part.prt. An
     * opening quote is added, the extension prt is removed with the character before it, and a
     * closing quote gives "part". A dwg name keeps its extension, and an id with neither %2F nor
     * %5C is used whole.
     */
    private String getItemId(String id)
    {
        // call to search engine (exa) - it relies on the unix file separator for
        // the path name (forward slash), when the path is included into search
        // query it gives the (%2F) for representing that separator, everything
        // before this part should be removed and also the extension.
        int idx = StringUtils.isNotEmpty(id)?id.lastIndexOf("%2F"):-1;
        if(idx == -1)
        {
            // second try with backslash(%5C)
            idx = StringUtils.isNotEmpty(id)?id.lastIndexOf("%5C"):-1;
        }
        id = "\"" + ((idx!=-1)?id.substring(idx+3):id);
        String ext = FileHelper.getExtension(id);
        if(StringUtils.isNotEmpty(ext) && !ext.equalsIgnoreCase("dwg"))
        {
            // Cuts the extension plus the one character in front of it, which is expected to be
            // the dot.
            id = id.substring(0, id.length()-ext.length()-1);
        }
        id = id + "\"";

        return id;
    }
}
