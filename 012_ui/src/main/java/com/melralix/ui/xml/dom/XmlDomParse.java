/*
 * Contract for parsers that fill a StructuredDocument from XML: attach the document, add root
 * expressions, then parse. Implementations must be Serializable.
 */
package com.melralix.ui.xml.dom;

import com.melralix.ui.domain.StructuredDocument;

import java.io.IOException;
import java.io.Serializable;

import org.jdom.JDOMException;

public interface XmlDomParse extends Serializable {

	public StructuredDocument getDoc();
	
	public void setDoc(StructuredDocument doc);

	public void setRoot(String root);

	public boolean parse(String xml, Object param) throws JDOMException, IOException;
	
}
