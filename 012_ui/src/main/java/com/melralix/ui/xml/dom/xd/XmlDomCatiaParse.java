/*
 * Base parser fixed to one root XPath at construction, with no added behavior.
 */
package com.melralix.ui.xml.dom.xd;

import com.melralix.ui.xml.dom.XmlDomBaseParse;

public class XmlDomCatiaParse extends XmlDomBaseParse {
	
	public XmlDomCatiaParse(String root) {
		super(root);
	}

}
