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
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.xml.dom.exa.XmlDomExaParse;

import java.text.MessageFormat;
import java.util.List;

import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;

public class MashupWhereUsedService extends MashupRelationshipService
{
    /**
     * Clears before querying so groups from an earlier hit are not kept, then returns the result
     * of getRelationships.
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

        return getRelationships(params);
    }

    /**
     * Expects params as an array of entries, the current hit's id and the returned hit. A hit
     * lacking a display title or id returns false.
     */
    @Override
    protected boolean addRelationships(Object ... params)
    {
        ItemList relationships = getRelationshipsList();
        if(relationships==null)
        {
            return false;
        }

        String[] items = null;
        if(params[0] instanceof String[])
        {
            items = (String[])params[0];
        }

        String id = "";
        if(params[1] instanceof String)
        {
            id = (String)params[1];
        }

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
        for(int idx=0; idx<items.length; idx++)
        {
            // Each entry must have exactly three |-separated parts, and the first and third are
            // read as group name and child id. For example, uses|x|A gives group uses and child id
            // A. Other shapes are skipped.
            String[] parts = StringUtils.split(items[idx].trim(), "|");
            if(parts.length != 3) continue;
            String name = parts[0].trim();
            String childId = parts[2].trim();
            // The entry is kept only when no id was given or the id equals the child id, so with
            // id A the entry uses|x|B is skipped.
            if(!(((StringUtils.isNotEmpty(id))&&(id.equals(childId))) || (!StringUtils.isNotEmpty(id))))
            {
                continue;
            }
            if(StringUtils.isEmpty(name)) continue;
            if(StringUtils.isEmpty(childId)) continue;
            Item item = relationships.getItemByName(name);
            if(item == null)
            {
                item = new ItemList();
                item.setName(name);
                relationships.addItem(item);
            }

            ItemList lst = (ItemList)item;
            // Children are deduplicated by the hit's display title rather than by id, so two hits
            // with the same title in one group yield one child.
            Item child = lst.getItemByName(hit.getDispMeta("title"));
            if(child==null)
            {
                child = new ItemBase("id:" +hitId, hitTitle);
                lst.addItem(child);
            }
        }

        // Returns true even when no entry matched.
        return true;
    }

    /**
     * Returns null when the hit, context or service is missing, when the hit has no id, or when no
     * field token is configured.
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

        String id = hit.getMeta("id");
        if(StringUtils.isEmpty(id))
        {
            id = hit.getDispMeta("id");
        }
        if(StringUtils.isEmpty(id)) return null;

        int idx = StringUtils.isNotEmpty(id)?id.indexOf(INDICATE_INNO):-1;
        int idx2 = (idx==0)?id.indexOf('/', INDICATE_INNO.length()):-1;
        id = (idx2!=-1)?("*" +id.substring(idx2+1) +"*"):"";

        // Each "field:name" token adds +name:<pattern>, joined with %20, for example
        // +where:*Part/12*.
        String tmp = getParams();
        String[] tokens = StringUtils.split(tmp, ",");
        StringBuilder sb = new StringBuilder();
        for(idx=0; idx<tokens.length; idx++)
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
            // The query stays in the shared context after the search.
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
     * Checks hit, context and document here, and the service is checked in handleInternalRequest.
     * Returns false on missing input, an empty response or HttpError, and true once a parse was
     * attempted, even if it failed or threw.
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

        String str = handleInternalRequest(params);
        if(StringUtils.isEmpty(str))
        {
            return false;
        }
        FacesContext facesContext = FacesContextHelper.getFacesContext();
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
            doc.setVersion(config.getSearchEngineVersion());

            XmlDomExaParse parser = new XmlDomExaParse(context.getSearchCriteria().getRootPath());
            try
            {
                parser.setDoc(doc);
                if(parser.parse(str, null))
                {
                    if(doc.isNotEmpty())
                    {
                        // The raw hit id is passed so addRelationships can compare it with each
                        // entry's child id.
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
     * Each configured field's display value is split on commas into entries for addRelationships,
     * whose result is ignored. Afterwards the first group, if any, is selected, which fills the
     * cached children.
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
                        addRelationships(StringUtils.split(meta, ","), id, hit);
                    }
                }
            }
        }

        ItemList relationships = getRelationshipsList();
        if(relationships.isNotEmpty())
        {
            setSelectedRelationship(relationships.getItem(0).getName());
        }
    }
}
