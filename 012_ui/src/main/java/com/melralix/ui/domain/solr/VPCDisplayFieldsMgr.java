/*
 * Fills a selectable item list with the stored mapped field names reported by a Solr search
 * service, then restores the saved selection from preferences.
 */
package com.melralix.ui.domain.solr;

import com.melralix.ui.domain.ItemMgr;
import com.melralix.ui.exception.ContextException;
import com.melralix.ui.service.http.solr.SolrSearchService;
import com.melralix.ui.util.Info;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class VPCDisplayFieldsMgr extends ItemMgr {
	
	public VPCDisplayFieldsMgr() {
		super();
	}

	/**
	 * params[0] is cast to SolrSearchService, and with no params nothing changes. A reply
	 * containing HttpError is turned into a localized error. Every failure, including that one,
	 * reaches the caller as a ContextException.
	 */
	@Override
	public void initContext(Object... params) throws ContextException {
		if (params == null	|| params.length == 0) {
			return;
		}
		SolrSearchService service = (SolrSearchService) params[0];
		try {
			String metaFields = service.getStoredMappedFields();
			if (metaFields.indexOf("HttpError") != -1) {
				throw new ContextException(Info.getDisplayString(metaFields));
			}
			String[] fields = StringUtils.split(metaFields, ",");
			// An empty field list leaves the current items and selection untouched. Otherwise the
			// items are replaced and the selection is reloaded from the optCoordinator /
			// vpc-displayed-fields preference.
			if (fields.length > 0) {
				clear();
				setItems(Arrays.asList(fields));
				initSelectedItems(getSelectedItems("optCoordinator", "vpc-displayed-fields"));
			}
		} catch (Exception ex) {
			throw new ContextException(ex);
		}
	}
}
