/*
 * Keeps raw response content. createElements stores, for each element, the text of its first bytes
 * child under the element's requestId attribute. getElements returns the stored strings in map
 * iteration order.
 */
package com.melralix.ui.domain.xml.exa;

import com.melralix.ui.domain.StructuredDocumentBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class SingleRawDataDocument extends StructuredDocumentBase {
    @Override
    public boolean createElements(List<Element> elems) throws JDOMException {
        Iterator<Element> it = elems.iterator();
        while (it.hasNext()) {
            Element elm = it.next();
            String requestId = elm.getAttributeValue("requestId");
            XPath xpath = XPath.newInstance("bytes");
            Element bytes = (Element) xpath.selectSingleNode(elm);
            _elems.put(requestId, bytes.getValue());
        }
        return _elems.size() > 0;
    }

    @Override
    public List<Object> getElements() {
        // The list is created lazily, so null is returned instead of an empty list when no String
        // entries exist.
        List<Object> bytes = null;
        Set<Map.Entry<String, Object>> entries = this._elems.entrySet();
        Iterator<Map.Entry<String, Object>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            Object obj = entry.getValue();
            if (obj instanceof String) {
                if (bytes == null) {
                    bytes = new ArrayList<Object>();
                }
                bytes.add(obj);
            }
        }
        return bytes;
    }
}
