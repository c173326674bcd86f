/*
 * Turns an XML string into a JDOM tree and hands the elements picked by the first expression added
 * through setRoot to the attached StructuredDocument's createElements, returning its result.
 * setDoc must run before parse, since parse calls straight into _doc. The static getTokens gathers
 * one attribute from every node matching a path under a single key.
 */
package com.melralix.ui.xml.dom;

import com.melralix.ui.domain.StringArray;
import com.melralix.ui.domain.StructuredDocument;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class XmlDomBaseParse implements XmlDomParse {

	public static Document getDoc(String xml) throws JDOMException, IOException {
		// Null or empty input yields null instead of a parse error; parse treats that null as
		// success.
		if (StringUtils.isEmpty(xml)) return null;
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		StringReader reader = new StringReader(xml);
		Document doc = builder.build(reader);
		reader.close();
		reader = null;
		builder = null;
		return doc;
	}
	
	/**
	 * Builds the map only on the first match, so no match gives null. The first value is stored as
	 * a String; a second match wraps it with the new value in a StringArray, and later matches
	 * append to it. Example: three matches with a, b, c end as name mapped to [a, b, c].
	 */
	public static Map<String, Object> getTokens(Document doc, String path, String name, String attr) throws JDOMException {
		Map<String, Object> tokens = null;
		Element elm;		
		XPath xpath = XPath.newInstance(path);
		List<Element> elems = xpath.selectNodes(doc);
		for (Iterator<Element> it = elems.iterator(); it.hasNext(); ) {
			elm = it.next();
			if (tokens==null) tokens = new HashMap<String, Object>();
			Object val = tokens.get(name);
			if (val!=null) {
				if (val instanceof StringArray) {
					((StringArray)val).add(elm.getAttributeValue(attr));
				}
				else {
					StringArray arr = new StringArray((String) val);
					arr.add(elm.getAttributeValue(attr));
					tokens.put(name, arr);					
				}
			}
			else {
				tokens.put(name, elm.getAttributeValue(attr));
			}
		}
		xpath = null;
		return tokens;
	}


	protected List<String> xpathes = new ArrayList<String>();
	protected StructuredDocument _doc = null;
	
	public StructuredDocument getDoc() {
		return _doc;
	}
	public void setDoc(StructuredDocument doc) {
		_doc = doc;
	}

	public XmlDomBaseParse() {} 

	public XmlDomBaseParse(String root) {
		setRoot(root);
	}
	
	/**
	 * Appends, so later calls never replace the first expression that parse uses.
	 */
	public void setRoot(String root) {
		xpathes.add(root);
	}

	public boolean parse(String xml, Object param) throws JDOMException, IOException {
		Document doc = getDoc(xml);
		if (doc==null) return true;
		return parse(doc, param);
	}
	
	public boolean parse(Document doc, Object param) throws JDOMException, IOException {
		for (Iterator<String> it = xpathes.iterator(); it.hasNext(); ) {
			String exp = it.next();
			XPath xpath = XPath.newInstance(exp);
			List<Element> temp = xpath.selectNodes(doc);
			boolean ret = _doc.createElements(temp);
			xpath = null;
			// Returns on the first pass, so only the first expression counts; with none registered
			// the result is false.
			return ret;
		}		
		return false;
	}
	
}
