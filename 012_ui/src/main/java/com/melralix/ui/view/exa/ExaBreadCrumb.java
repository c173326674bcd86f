/*
 * Breadcrumb whose items are built as ExaBreadCrumbItem, so each item's context is URL-encoded as
 * an r parameter.
 */
package com.melralix.ui.view.exa;

import com.melralix.ui.view.BreadCrumb;
import com.melralix.ui.view.BreadCrumbItem;

public class ExaBreadCrumb extends BreadCrumb {

	@Override
	protected BreadCrumbItem createBreadCrumbItem(int id){
		return new ExaBreadCrumbItem(id); 
	}
}
