/*
 * Configures a secure structured document for "solr-1.4" responses rooted at "result" and keyed by
 * the "name" attribute, handing answer parsing to SolrAnswer. The static helpers parse only the
 * first element of a list, into root categories or into hits. The summary field set by
 * setAdditionalParams is passed to SolrAnswer.getSummaries on each updateContext; it stays ""
 * until set. Hits are wrapped in SolrHitView together with the document's attributes and its
 * "href" attribute.
 */
package com.melralix.ui.domain.xml.solr;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.xml.SecureStructuredDocument;
import com.melralix.ui.domain.xml.XMLAnswer;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.faces.ui.util.HrefBase;
import com.melralix.ui.view.HitView;
import com.melralix.ui.view.solr.SolrHitView;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class SolrStructuredDocument extends SecureStructuredDocument {

	private static final String ROOT_PATH_DEFAULT = "result";
	
	private String _summaryField = "";
	
	/**
	 * Only the first element is used; an empty list yields null.
	 */
	public static List<Category> getRootCategories(List<Element> elems, boolean looped, String ver) throws JDOMException {
		List<Category> cats = null;
		Iterator<Element> it = elems.iterator();
		if (it.hasNext()) {
			cats = SolrAnswer.getRootCategories(it.next(), looped);
		}
		return cats;
	}

	/**
	 * Parses the first element's "result" child into a SolrAnswer, generates its content, and then
	 * attaches summaries from summaryField before returning the hits; an empty list yields null.
	 */
	public static List<XMLHit> getHits(List<Element> elems, String ver, String summaryField) throws JDOMException {
		Iterator<Element> it = elems.iterator();
		List<XMLHit> hits = null;
		if (it.hasNext()) {
			Element elm = it.next();
			XPath xpath = XPath.newInstance(ROOT_PATH_DEFAULT);
			Element ansElem = (Element)xpath.selectSingleNode(elm);
			SolrAnswer ans = new SolrAnswer(ansElem, ver);
			ans.generateContent();
			ans.getSummaries(elm, summaryField);
			hits = ans.getHits();

			ansElem = null;
			ans = null;
			xpath = null;
		}
		return hits;
	} 
	
	public SolrStructuredDocument() {
		super();
		setVersion("solr-1.4");
		setRootPath(ROOT_PATH_DEFAULT);
		setKeyAttribute("name");
	}
	
	public String getSummaryField() {
		return _summaryField;
	}
	
	@Override
	public void setAdditionalParams(Object... params) {
		// params[0] must be a String, the name of the field that holds hit summaries.
		_summaryField = (String)params[0];
	}

	@Override
	public void updateViewContext(Object... params) {
		super.updateViewContext(params);
	}

	@Override
	public void updateContext(Object... params) throws JDOMException {
		// params[0] must be a SolrAnswer; params[1] is used both to update its context and as the
		// source of summaries.
		SolrAnswer ans = (SolrAnswer)params[0];
		ans.updateContext(params[1]);
		ans.getSummaries(params[1], _summaryField);
	}

	@Override
	protected XMLAnswer newInstance(Element ans, String _ver) {
		return new SolrAnswer(ans, _ver);
	}

	@Override
	protected HitView newViewInstance(XMLHit hit) {
		return new SolrHitView(hit.getId(), hit, getAttributes(), (HrefBase)getAttribute("href"));
	}

	@Override
	protected void createCategories(XMLAnswer ans, Element parent) throws JDOMException {
		// Categories are built only when a "categories-viewed" attribute exists and included
		// categories are enabled.
		Object cats = getAttribute("categories-viewed");
		if (cats != null) {
			if (isIncludedCats()) {
				ans.createCategories(cats, parent);
			}
		}
	}

	@Override
	protected boolean isCategory(String id, String name) {
		// Strips everything from the first colon before the base check, so "cat:42" is checked as
		// "cat".
		int idx = id.indexOf(":");
		if (idx != -1) {
			id = id.substring(0, idx);
		}
		return super.isCategory(id, name);
	}

}
