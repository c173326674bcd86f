/*
 * A stand-in for the connector manager's XmlParseUtil (com.google.enterprise.connector.util),
 * which no registry serves: only the member its callers use.
 */
package com.google.enterprise.connector.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlParseUtil {

  private XmlParseUtil() {
  }

  /**
   * Parses the XML text and returns the first element named tagName (the root or any element
   * below it), or null when the text does not parse or holds no such element.
   */
  public static Element parseAndGetRootElement(String xml, String tagName) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setExpandEntityReferences(false);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      NodeList nodes = factory.newDocumentBuilder()
          .parse(new InputSource(new StringReader(xml))).getElementsByTagName(tagName);
      return (nodes.getLength() > 0) ? (Element) nodes.item(0) : null;
    } catch (Exception e) {
      return null;
    }
  }
}
