/*
 * Static string utilities: quoting values that contain spaces, joining with a delimiter, list
 * membership, trimming wildcard characters from search terms, fixed character replacements,
 * re-decoding and comma joining.
 */
package com.melralix.ui.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

public class StringHelper {

    public StringHelper() {
    }

    /**
     * Embrace the string if it has blank characters.
     * @param str
     * @return String
     */
    public static String embrace(String str) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }

        // The value is trimmed, then quoted only if a space remains inside. For example, "  a b "
        // becomes "\"a b\"", and " ab " becomes "ab".
        String embraced = str.trim();
        if (embraced.indexOf(" ") != -1) {
            embraced = "\"" + embraced + "\"";
        }

        return embraced;
    }

    public static String append(String str, String appendedStr, String delimiter) {
        if (StringUtils.isNotEmpty(appendedStr)) {
            // The delimiter is added only between two non-empty parts. For example, ("a","b",",")
            // gives "a,b" and ("","b",",") gives "b"; an empty appendedStr returns str unchanged.
            return str + ((str.length() != 0) ? delimiter + appendedStr : appendedStr);
        }
        return str;
    }

    public static String insertBefore(String str, String appendedStr, String delimiter) {
        if (StringUtils.isNotEmpty(appendedStr)) {
            // Like append, but the new part goes first. For example, ("a","b",",") gives "b,a".
            return appendedStr + ((str.length() != 0) ? delimiter + str : "");
        }
        return str;
    }

    public static boolean exists(String key, String[] keys) {
        // The assert runs only when assertions are enabled; matching uses equals, so a null entry
        // in keys never matches.
        assert(key != null && keys != null);

        for (String tmp : keys) {
            if (key.equals(tmp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leading '+' characters are removed first, then leading and trailing '*' or '?'. For example,
     * "+*ab?*" becomes "ab", while "*+a" becomes "+a" because the plus is no longer at the front
     * when pluses are removed.
     */
    public static String truncatReplacementChars(String term) {
        while(term.length() > 0 && term.charAt(0) == '+') {
            term = term.substring(1);
        }

        while(term.length() > 0 && (term.charAt(0) == '*' || term.charAt(0) == '?')) {
            term = term.substring(1);
        }

        int lastIdx = term.length() - 1;
        while(lastIdx >= 0 && (term.charAt(lastIdx) == '*' || term.charAt(lastIdx) == '?')) {
            term = term.substring(0, lastIdx);
            lastIdx--;
        }
        return term;
    }
    
    public static String replaceSpeacialChars(String str) {
        // Both sequences are replaced by U+00B1; all other text is unchanged, and
        // StringUtils.replace returns null for null input.
        str = StringUtils.replace(str, "\u00c2\u00b1", "\u00b1");
        str = StringUtils.replace(str, "\u00c3\u2018\u00e2\u20ac\u02dc", "\u00b1");
        return str;
    }
    
    public static String convert(String str) {
        try {
            // The bytes use the platform default charset and are then decoded as UTF-8, so on a
            // UTF-8 platform the result equals the input.
            byte[] utf8Bytes = str.getBytes();
            str = new String(utf8Bytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }
        return str;
    }

    public static String toString(String[] arr) {
        // Joins with "," and no spaces; a null array gives "", and null elements appear as "null".
        StringBuilder sb = new StringBuilder();

        if (arr != null) {
            for (String str : arr) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(str);
            }
        }
        return sb.toString();
    }
}
