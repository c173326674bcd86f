/*
 * Builds XML tag and element strings by concatenation, inserting names and data exactly as given.
 */
package com.rendafen.util.xml;

public class XmlHelper {
    public static String constructXMLTag(String elmName, boolean isEndingTag) {
        return new StringBuilder().append(isEndingTag ? "</" : "<").append(elmName).append(">").toString();
    }

    public static String constructXMLElement(String elmName, String elmData) {
        // Wraps data between an opening and a closing tag, so ("a", "x") gives "<a>x</a>".
        return new StringBuilder().append(constructXMLTag(elmName, false)).append(elmData).append(constructXMLTag(elmName, true)).toString();
    }
}
