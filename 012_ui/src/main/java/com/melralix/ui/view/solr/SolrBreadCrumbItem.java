/*
 * Builds breadcrumb entries from a comma-separated id string and turns ';'-separated filter lists
 * into breadcrumb contexts and node ids. init clears the "context" parameter, passes one
 * PathHelper.getFullPath result per index (separator ':') to updateBreadCrumb, then calls
 * updateNodes. generateContext and generateNodeId both use the first filter in params[0] that
 * contains the given context.
 */
package com.melralix.ui.view.solr;

import com.melralix.ui.util.PathHelper;
import com.melralix.ui.view.BreadCrumbItem;

import org.apache.commons.lang.StringUtils;

public class SolrBreadCrumbItem 
extends BreadCrumbItem 
{

	public SolrBreadCrumbItem(int id) {
		super(id);
	}

	@Override
	public void init(String bciStr, String context) {
		// StringUtils.split drops empty tokens and returns null for null input, so a null, empty
		// or all-comma string leaves the item untouched.
		String[] ids = StringUtils.split(bciStr, ",");
		if (ids == null || ids.length == 0)
			return;
		
		// generateContext prepends the current "context" parameter to what it returns, so the
		// parameter starts empty before any path is added.
		setParam("context", "");
		int len = ids.length;
		for(int idx = 0; idx < len; idx++)
		{
			String path = PathHelper.getFullPath(ids, idx, ":");
			updateBreadCrumb(path, context);
		}
		updateNodes();
	}

	@Override
	protected String generateContext(final String context, boolean refined, Object... params) 
	{
		// params[0] is a ';'-separated filter list, and the first filter containing context
		// replaces it. Example: context "type:pdf", filters "-lang:en;+type:pdf" and current
		// context "lang:de" give "lang:de;+type:pdf". With no match the plain context is used.
		String tmp = (String) params[0];
		String []filters = null;
		if (StringUtils.isNotEmpty(tmp))
			filters = StringUtils.split(tmp, ";"); 
		
		String ctx = context;
		if (filters != null)
		{
			for (int idx=0; idx < filters.length; idx++)
			{
				if (filters[idx].indexOf(context) != -1) {
					ctx = filters[idx];
					break;
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		String curContext = getParam("context");
		if (StringUtils.isNotEmpty(curContext))
			sb.append(curContext).append(";");
		return sb.append(ctx).toString();
	}

	@Override
	protected String generateNodeId(String context, Object... params) 
	{
		// Uses the same first-match lookup as generateContext but returns only the matching
		// filter, with any sign removed: "+type:pdf" becomes "type:pdf". No match, or an empty
		// params[0], gives "".
		String ctx = context;
		String tmp = (String) params[0];
		String []filters = null;
		if (StringUtils.isNotEmpty(tmp))
			filters = StringUtils.split(tmp, ";"); 
		
		if (filters != null)
		{
			for (int idx=0; idx < filters.length; idx++)
			{
				if (filters[idx].indexOf(context) != -1) {
					ctx = filters[idx];

					// strip a leading '+' or '-'
					return (!ctx.startsWith("+") && !ctx.startsWith("-")) ? ctx : ctx.substring(1);
				}
			}
		}
		return "";
	}

}
