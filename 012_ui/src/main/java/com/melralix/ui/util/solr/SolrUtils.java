/*
 * Escapes and unescapes colons in Solr query terms.
 */
package com.melralix.ui.util.solr;

public class SolrUtils {
    public static String normalize(String str) {
        // A term wrapped in double quotes is returned unchanged.
        if (str.startsWith("\"") && str.endsWith("\"")) {
            return str;
        } else {
            str = str.replace(":", SolrConstants.COLON);
        }
        return str;
    }

    public static String denormalize(String str) {
        str = str.replace(SolrConstants.COLON, ":");
        return str;
    }
}
