/*
 * Defines the FROM and TO date operator constants for Solr and registers them in the shared enum
 * manager.
 */
package com.melralix.ui.domain.solr;

import com.melralix.ui.domain.DateOperType;
import com.melralix.ui.domain.EnumeratedType;

public class SolrDateOperType extends DateOperType {
	public static final DateOperType FROM = new SolrDateOperType(OPER_FROM, "FromDate");
	public static final DateOperType TO = new SolrDateOperType(OPER_TO, "ToDate");

	/**
	 * Replaces the inherited _enumManager with a new one holding only FROM and TO, so lookups made
	 * after this call see just these two.
	 */
	public static void init() {
		_enumManager = new EnumeratedType.EnumManager();
		_enumManager.addInstance(FROM);
		_enumManager.addInstance(TO);
	}

	public SolrDateOperType(int value, String desc) {
		super(value, desc);
	}
}
