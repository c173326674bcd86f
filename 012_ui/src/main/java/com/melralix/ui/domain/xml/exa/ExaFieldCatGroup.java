/*
 * Builds a two-level category tree from XML. Each SearchFieldCategoryGroup child of the given
 * element becomes an ExaFieldCat, registered on this object under its name attribute. Each
 * SearchFieldCategory child of that group becomes an ExaFieldCat, registered on the group under
 * its own name.
 */
package com.melralix.ui.domain.xml.exa;

import com.melralix.ui.domain.CategoryBase;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class ExaFieldCatGroup extends CategoryBase {

    public ExaFieldCatGroup(Element elm, String ver) throws JDOMException {
        XPath xpath = XPath.newInstance("SearchFieldCategoryGroup");
        List<Element> elems = xpath.selectNodes(elm);
        if (elems != null) {
            Iterator<Element> it = elems.iterator();
            while (it.hasNext()) {
                Element cat_group = it.next();
                ExaFieldCat catgrp = new ExaFieldCat();
                catgrp.addAttribute("name", cat_group.getAttributeValue("name"));
                this.addCategory(catgrp.getAttribute("name"), catgrp);
                // The XPath is relative, so it matches only direct SearchFieldCategory children of
                // the current group element, not deeper descendants.
                xpath = XPath.newInstance("SearchFieldCategory");
                List<Element> cats = xpath.selectNodes(cat_group);
                if (cats != null) {
                    Iterator<Element> cats_it = cats.iterator();
                    while (cats_it.hasNext()) {
                        Element cat_elm = cats_it.next();
                        ExaFieldCat cat = new ExaFieldCat();
                        cat.addAttribute("name", cat_elm.getAttributeValue("name"));
                        catgrp.addCategory(cat.getAttribute("name"), cat);
                    }
                }
            }
        }
    }
}
