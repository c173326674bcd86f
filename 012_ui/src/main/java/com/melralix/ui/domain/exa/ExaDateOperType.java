/*
 * Defines two date operators with codes 1 and 2. init() assigns a fresh inherited _enumManager
 * holding only BEFORE and AFTER, so lookups made through it see just these two.
 */
package com.melralix.ui.domain.exa;

import com.melralix.ui.domain.DateOperType;
import com.melralix.ui.domain.EnumeratedType;

public class ExaDateOperType extends DateOperType
{
	public static final DateOperType BEFORE = new ExaDateOperType(1, "DatedBefore");
	public static final DateOperType AFTER = new ExaDateOperType(2, "DatedAfter");
	
	public static void init() {
		_enumManager = new EnumeratedType.EnumManager();
		_enumManager.addInstance(BEFORE);
		_enumManager.addInstance(AFTER);
	}
	
	public ExaDateOperType(int value, String desc) {
		super(value, desc);
	}

}
