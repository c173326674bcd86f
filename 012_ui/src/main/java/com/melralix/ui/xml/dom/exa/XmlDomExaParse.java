/*
 * Adds extractors that pull hits, request arguments, categories, sources and authentication tokens
 * out of an XML response. Each instance extractor parses the string, evaluates only the first
 * registered XPath expression and gives the selected elements to static converters on
 * ExaStructuredDocument, or on SolrStructuredDocument when the attached document is of that type;
 * getSources always uses the Exa converter. The parse overrides store a non-null param as the
 * document's categories-viewed attribute before the base parsing runs.
 */
package com.melralix.ui.xml.dom.exa;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.StructuredDocument;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.domain.xml.exa.ExaStructuredDocument;
import com.melralix.ui.domain.xml.solr.SolrStructuredDocument;
import com.melralix.ui.xml.dom.XmlDomBaseParse;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class XmlDomExaParse extends XmlDomBaseParse {

	public XmlDomExaParse() {}
	
	public XmlDomExaParse(String root) {
		super(root);
	}
	
	public List<XMLHit> getHits(String xml, String ver) throws JDOMException, IOException {
		Document doc = getDoc(xml);
		if (doc==null) return null;
		return getHits(doc, ver);
	}
	
	protected List<XMLHit> getHits(Document doc, String ver) throws JDOMException, IOException {
		for (Iterator<String> it = xpathes.iterator(); it.hasNext(); ) {
			String exp = it.next();
			XPath xpath = XPath.newInstance(exp);
			List<Element> temp = xpath.selectNodes(doc);
			List<XMLHit> hits = null;
			StructuredDocument xdoc = getDoc();
			// A Solr document also needs its summary field to build hits; any other document type,
			// including none attached, uses the Exa conversion.
			if (xdoc instanceof SolrStructuredDocument)
				hits = SolrStructuredDocument.getHits(temp, ver, ((SolrStructuredDocument)xdoc).getSummaryField());
			else
				hits = ExaStructuredDocument.getHits(temp, ver);
			temp = null;
			xpath = null;
			return hits;
		}		
		return null;
	}
	
	/**
	 * Accepts the response only if exactly one AuthenticationResult element sits at the top and
	 * its success attribute is not false in any letter case; a missing success attribute passes.
	 */
	public static Map<String, Object> getTokens(String xml, String path) throws JDOMException, IOException {
		Document doc = getDoc(xml);
		if (doc==null) return null;
		XPath xpath = XPath.newInstance("AuthenticationResult");
		List<Element> elems = xpath.selectNodes(doc);
		if (elems==null || elems.size()!=1) return null;
		Element elem = elems.get(0);
		String success = elem.getAttributeValue("success");
		if (StringUtils.isNotEmpty(success) && success.equalsIgnoreCase("false")) return null;
		// Every token attribute at path is collected under _securityToken; the empty success entry
		// only marks that at least one token was found, since tokens stays null when path matches
		// nothing.
		Map<String, Object> tokens = getTokens(doc, path, "_securityToken", "token");
		if (tokens!=null) tokens.put("success", "");
		return tokens;
	}	

	public Map<String, Object> getArgs(String xml) throws JDOMException, IOException {
		Document doc = getDoc(xml);
		if (doc==null) return null;
		return getArgs(doc);
	}	
	
	/**
	 * Converts elements of the first registered expression only; null when none is registered.
	 */
	public Map<String, Object> getArgs(Document doc) throws JDOMException, IOException {
		for (Iterator<String> it = xpathes.iterator(); it.hasNext(); ) {
			String exp = it.next();
			XPath xpath = XPath.newInstance(exp);
			List<Element> temp = xpath.selectNodes(doc);
			Map<String, Object> args = ExaStructuredDocument.getArgs(temp);
			temp = null;
			xpath = null;
			return args;
		}
		return null;
	}

	public List<Category> getRootCategories(String xml, boolean looped, String ver) throws JDOMException, IOException {
		Document doc = getDoc(xml);
		if (doc==null) return null;
		for (Iterator<String> it = xpathes.iterator(); it.hasNext(); ) {
			String exp = it.next();
			XPath xpath = XPath.newInstance(exp);
			List<Element> temp = xpath.selectNodes(doc);
			List<Category> cats = null;
			StructuredDocument xdoc = getDoc();
			if (xdoc instanceof SolrStructuredDocument)
				cats = SolrStructuredDocument.getRootCategories(temp, looped, ver);
			else
				cats = ExaStructuredDocument.getRootCategories(temp, looped, ver);
			xpath = null;
			return cats;
		}
		return null;
	}
	
	public List<Category> getSources(String xml) throws JDOMException, IOException {
		Document doc = getDoc(xml);
		if (doc==null) return null;
		for (Iterator<String> it = xpathes.iterator(); it.hasNext(); ) {
			String exp = it.next();
			XPath xpath = XPath.newInstance(exp);
			List<Element> temp = xpath.selectNodes(doc);
			List<Category> sources = ExaStructuredDocument.getSources(temp);
			xpath = null;
			return sources;
		}
		return null;
	}
	
	@Override
	public boolean parse(Document doc, Object param) throws JDOMException, IOException {
		if (param!=null) _doc.setAttribute("categories-viewed", param);
		return super.parse(doc, param);
	}

	@Override
	public boolean parse(String xml, Object param) throws JDOMException, IOException {
		// parse(String) in the base class dispatches to the Document override above, which stores
		// the same attribute again; for empty xml only this write happens.
		if (param!=null) _doc.setAttribute("categories-viewed", param);
		return super.parse(xml, param);
	}
	
}
