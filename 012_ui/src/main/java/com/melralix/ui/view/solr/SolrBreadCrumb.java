/*
 * Breadcrumb variant whose item factory returns SolrBreadCrumbItem instances for each requested
 * id.
 */
package com.melralix.ui.view.solr;

import com.melralix.ui.view.BreadCrumb;
import com.melralix.ui.view.BreadCrumbItem;

public class SolrBreadCrumb extends BreadCrumb {

	@Override
	protected BreadCrumbItem createBreadCrumbItem(int id) {
		return new SolrBreadCrumbItem(id);
	}

}
