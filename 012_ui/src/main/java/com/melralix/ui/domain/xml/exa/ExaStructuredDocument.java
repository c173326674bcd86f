/*
 * Adapts the secure structured document to answers of this search format, with root path
 * answer/Answer and key attribute requestId. Each answer element is wrapped in an ExaAnswer, and
 * hits are shown through ExaHitView. The static helpers pull arguments, sources, root categories
 * or hits straight from a list of response elements without building a document. getElements
 * merges the hits of all stored answers. updateViewContext copies the $wseq argument and the
 * context of the first answer into the view attributes.
 */
package com.melralix.ui.domain.xml.exa;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.xml.SecureStructuredDocument;
import com.melralix.ui.domain.xml.XMLAnswer;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.faces.ui.util.HrefBase;
import com.melralix.ui.view.HitView;
import com.melralix.ui.view.exa.ExaHitView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class ExaStructuredDocument extends SecureStructuredDocument {
    private static final String ROOT_PATH_DEFAULT = "answer/Answer";

    /**
     * Each static helper reads only the first element of elems and returns null for an empty list.
     * The answer is found relative to that element at answer/Answer, and if nothing matches, the
     * ExaAnswer method receives null.
     */
    public static Map<String, Object> getArgs(List<Element> elems) throws JDOMException {
        Map<String, Object> args = null;
        Iterator<Element> it = elems.iterator();
        if (it.hasNext()) {
            Element elm = it.next();
            XPath xpath = XPath.newInstance(ROOT_PATH_DEFAULT);
            args = ExaAnswer.getArgs((Element) xpath.selectSingleNode(elm));
            xpath = null;
        }
        return (args);
    }

    public static List<Category> getSources(List<Element> elems) throws JDOMException {
        List<Category> sources = null;
        Iterator<Element> it = elems.iterator();
        if (it.hasNext()) {
            Element elm = it.next();
            XPath xpath = XPath.newInstance(ROOT_PATH_DEFAULT);
            sources = ExaAnswer.getSources((Element) xpath.selectSingleNode(elm));
            xpath = null;
        }
        return (sources);
    }

    public static List<Category> getRootCategories(List<Element> elems, boolean looped, String ver)
            throws JDOMException {
        List<Category> cats = null;
        Iterator<Element> it = elems.iterator();
        if (it.hasNext()) {
            Element elm = it.next();
            XPath xpath = XPath.newInstance(ROOT_PATH_DEFAULT);
            cats = ExaAnswer.getRootCategories((Element) xpath.selectSingleNode(elm), looped, ver);
            xpath = null;
        }
        return (cats);
    }

    public static List<XMLHit> getHits(List<Element> elems, String ver) throws JDOMException {
        Iterator<Element> it = elems.iterator();
        List<XMLHit> hits = null;
        if (it.hasNext()) {
            Element elm = it.next();
            XPath xpath = XPath.newInstance(ROOT_PATH_DEFAULT);
            Element ans = (Element) xpath.selectSingleNode(elm);
            hits = ExaAnswer.getHits(ans, ver, false);
            ans = null;
            xpath = null;
        }
        return (hits);
    }

    public ExaStructuredDocument() {
        this.setRootPath(ROOT_PATH_DEFAULT);
        this.setKeyAttribute("requestId");
    }

    @Override
    protected XMLAnswer newInstance(Element ans, String _ver) {
        return new ExaAnswer(ans, _ver);
    }

    @Override
    public List<Object> getElements() {
        // The list is created lazily, so null rather than an empty list comes back when no stored
        // answer has hits. Hits follow the iteration order of _elems, and entries that are not
        // ExaAnswer are skipped.
        List<Object> hits = null;
        Set<Map.Entry<String, Object>> entries = this._elems.entrySet();
        Iterator<Map.Entry<String, Object>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            Object obj = entry.getValue();
            if (obj instanceof ExaAnswer) {
                List<XMLHit> lst = ((ExaAnswer) obj).getHits();
                if (lst != null) {
                    if (hits == null) {
                        hits = new ArrayList<Object>();
                    }
                    hits.addAll(lst);
                }
            }
        }
        return hits;
    }

    @Override
    public void updateViewContext(Object... params) {
        // The superclass update runs first. Data element 0 must be an ExaAnswer, or the cast
        // throws ClassCastException.
        super.updateViewContext(params);
        ExaAnswer ans = (ExaAnswer) this.getDataElement(0);
        setAttribute("$wseq", ans.getArg("$wseq"));
        setAttribute("context", ans.getContext());
    }

    @Override
    public void updateContext(Object... params) throws JDOMException {
        return;
    }

    @Override
    protected HitView newViewInstance(XMLHit hit) {
        // Each view gets the hit's id, the hit, this document's attributes and the href attribute.
        // The href attribute must be an HrefBase, or the cast throws ClassCastException.
        return new ExaHitView(hit.getId(), hit, getAttributes(), (HrefBase) this.getAttribute("href"));
    }
}
