package com.melralix.ui.domain.xml.solr;

import com.melralix.ui.domain.xml.XMLCategory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * XMLCategory implementation for SOLR descriptors.
 * <p>
 * Extends the XMLCategory class for Solr.
 * 
 */
public class SolrCategory extends XMLCategory {
    @Override
    public void updateAttributes(List<Attribute> attrs) {
        // Runs before the override below so the name replaces any id attribute.
        super.updateAttributes(attrs);
        // name is the id
        _attrs.put("id", getName());
    }

    @Override
    public void parse(Element elm) throws JDOMException {
	    super.parse(elm);

	    String val;
	    // id is built from the parent's name and this name
	    val = elm.getAttributeValue("name");
	    // e.g. parent "type" and name "pdf" give type:%22pdf%22, the quotes URL-encoded.
	    _attrs.put("id", elm.getParentElement().getAttributeValue("name") + ":%22" + val + "%22");

	    val = elm.getValue();
	    // A non-numeric value leaves count as the base parse set it.
	    if (StringUtils.isNotEmpty(val) && StringUtils.isNumeric(val)) _attrs.put("count", val);

	    // parse categories
	    XPath xpath = XPath.newInstance("int");
	    List<Element> elems = xpath.selectNodes(elm);

	    if (elems == null) return;

	    SolrCategory cat;
	    String name;
	    Iterator<Element> it = elems.iterator();

	    while (it.hasNext()) {
	      Element cat_elm = it.next();

	      cat = new SolrCategory();
	      cat.parse(cat_elm);

	      name = cat_elm.getAttributeValue("name");

	      if (_categories == null) _categories = new HashMap<>();
	      // Children are keyed by name; a repeated name replaces the earlier child.
	      _categories.put(name, cat);

	      // a stated child marks this category as stated
	      if (cat.isStated()) setStated(true);
	    }
    }
}
