package com.melralix.ui.view;

import com.melralix.ui.util.StringHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Class for some html operation.
 *
 */
public class HtmlHelper {

    /**
     * Tag constants have escaped twins so markup can be matched after encode has turned it into
     * entities.
     */
    public static final String TAG_STRONG_BEGIN = "<strong>";

    public static final String TAG_STRONG_END = "</strong>";

    public static final String TAG_HIGHLIGHT_BEGIN = "<span class=\"text-highlight\">";

    public static final String TAG_ESCAPEDHIGHLIGHT_BEGIN = "&lt;span class=&quot;text-highlight&quot;&gt;";

    public static final String TAG_HIGHLIGHT_END = "</span>";

    public static final String TAG_ESCAPEDHIGHLIGHT_END = "&lt;/span&gt;";

    public static final String TAG_WBR = "<wbr />";

    public static final String TAG_ESCAPEDWBR = "&lt;wbr /&gt;";

    public static final String TAG_BR = "<br />";

    public static final String TAG_ESCAPEDBR = "&lt;br /&gt;";

    public static final String TAG_EM_BEGIN = "<em>";

    public static final String TAG_EM_END = "</em>";

    public static final String SIGN_PLUSMN = "&plusmn;";

    public static final String ERROR_NOTFOUND = "404";

    /**
     * Eliminates all html tags from incoming string.
     *
     * @param str
     * @return
     */
    public static String eliminateTags(String str) {
        if (StringUtils.isEmpty(str))
            return str;

        // Each pass cuts from the first '<' to the next '>' and searches again from the start. A
        // '<' with no later '>' stops the loop and stays, e.g. "a<b>c<d" gives "ac<d".
        int begTag = str.indexOf("<");
        while (begTag != -1) {
            final int endTag = str.indexOf(">", begTag);
            if (endTag != -1)
                str = str.substring(0, begTag) + str.substring(endTag + 1);
            else
                break;

            begTag = str.indexOf("<");
        }

        return str;
    }

    /**
     * Extracts substring from the source string by the number of symbols provided.
     *
     * @param str
     * @param numChars
     * @return
     */
    public static String getShort(final String str, final int numChars, final String begTag,
            final String endTag) {
        // str, begTag and endTag must be non-null. Only begTag and endTag are skipped by raising
        // num, so numChars counts the other characters; any other tag counts as text. E.g.
        // "<b>abcdef</b>" with "<b>", "</b>" and 3 gives "<b>abc...". A string that fits is
        // returned unchanged without "...".
        final int len = str.length();
        final int beg_len = begTag.length();
        final int end_len = endTag.length();
        int idx = 0;
        int num = 0;
        while (idx < len) {
            if (str.charAt(idx) == '<') {
                if ((idx + beg_len) <= len && str.substring(idx, idx + beg_len).equals(begTag)) {
                    idx += beg_len;
                    num += beg_len;
                    continue;
                } else if ((idx + end_len) <= len && str.substring(idx, idx + end_len).equals(endTag)) {
                    idx += end_len;
                    num += end_len;
                    continue;
                }
            }

            if (idx - num >= numChars)
                break;

            idx++;
            if (idx >= len)
                break;
        }

        if (idx >= len)
            return str;

        return str.substring(0, idx) + "...";
    }

    /**
     * Creates breakable string for a long string.
     *
     * @param str
     * @param numChars
     * @return
     */
    public static String getBreakableString(String str, final int numChars, final String breakTag,
            final String begTag, final String endTag) {
        if (StringUtils.isEmpty(str))
            return "";

        int len = str.length();
        int idx = 0;
        String ret = "";
        final int beg_len = begTag.length();
        final int end_len = endTag.length();
        final int begHighlight_len = TAG_HIGHLIGHT_BEGIN.length();
        final int endHighlight_len = TAG_HIGHLIGHT_END.length();
        // num grows by the length of each skipped tag, as idx does, so tags never count toward a
        // segment. idx never passes num, and the modulo check fires when idx equals num. numChars
        // must be positive, or the modulo divides by zero.
        int num = numChars;

        while (idx < len) {

            if (str.charAt(idx) == '<') {
                if ((idx + beg_len) <= len && str.substring(idx, idx + beg_len).equals(begTag)) {
                    idx += beg_len;
                    num += beg_len;
                    continue;
                } else if ((idx + begHighlight_len) <= len
                        && str.substring(idx, idx + begHighlight_len).equals(TAG_HIGHLIGHT_BEGIN)) {
                    idx += begHighlight_len;
                    num += begHighlight_len;
                    continue;
                } else if ((idx + end_len) <= len && str.substring(idx, idx + end_len).equals(endTag)) {
                    idx += end_len;
                    num += end_len;
                    continue;
                } else if ((idx + endHighlight_len) <= len
                        && str.substring(idx, idx + endHighlight_len).equals(TAG_HIGHLIGHT_END)) {
                    idx += endHighlight_len;
                    num += endHighlight_len;
                    continue;
                }
            }

            idx++;

            if (idx == len)
                break;

            if (idx % num == 0) {
                // Looks back up to four places for a space or comma and breaks before it. Near the
                // end fewer places are checked. E.g. "hello world foo" with 8 first breaks after
                // "hello".
                final int limit = Math.min(5, len - idx); // try to find a word break
                for (int pos = 0; pos < limit; pos++)
                    if (str.charAt(idx - pos) == ' ' || str.charAt(idx - pos) == ',') {
                        idx -= pos;
                        break;
                    }

                if (idx == len)
                    break;

                ret += str.substring(0, idx); // add a whole part
                ret += breakTag;
                str = str.substring(idx); // cut that part
                idx = 0;
                num = numChars;
                len = str.length();
            }
        }

        if (idx > 0) // something wasn't ended with a break
            ret += str; // add tail

        return ret;
    }

    /**
     * Placing the word highlight in html page, the word should also exist in the page.
     *
     * @param text
     * @param term
     * @return
     */
    public static String highlight(String text, final String term, final String fieldName) {
        // Terms are split on spaces. Only alphanumeric terms other than AND and OR are used. Only
        // the first case-insensitive occurrence of each term is wrapped, and the text keeps its
        // original case.
        if (StringUtils.isEmpty(text) || StringUtils.isEmpty(term))
            return text;

        final String[] terms = StringUtils.split(term, " ");
        String lowercase = text.toLowerCase();
        for (int idx = 0; idx < terms.length; idx++) {

            String tmp = StringHelper.truncatReplacementChars(terms[idx]);

            final int fieldIdx = tmp.lastIndexOf(":");
            if (fieldIdx != -1) {
                if (!tmp.substring(0, fieldIdx).equalsIgnoreCase(fieldName))
                    continue;
                tmp = tmp.substring(fieldIdx + 1);
            }

            if (!StringUtils.isAlphanumeric(tmp) || tmp.equalsIgnoreCase("OR")
                    || tmp.equalsIgnoreCase("AND"))
                continue;

            final int index = lowercase.indexOf(tmp.toLowerCase());
            if (index != -1) {
                final StringBuilder sb = new StringBuilder();
                if (index != 0)
                    sb.append(text.substring(0, index));
                sb.append(TAG_HIGHLIGHT_BEGIN);
                sb.append(text.substring(index, index + tmp.length()));
                sb.append(TAG_HIGHLIGHT_END);
                sb.append(text.substring(index + tmp.length()));
                text = sb.toString();
                lowercase = lowercase.substring(0, index)
                        + StringUtils.repeat("\u0000", TAG_HIGHLIGHT_BEGIN.length() + tmp.length()
                                + TAG_HIGHLIGHT_END.length())
                        + lowercase.substring(index + tmp.length());
            }
        }
        return text;
    }

    /**
     * Encoding the strings.
     *
     * @param value
     * @return
     */
    public static String encode(final String value) {
        // StringUtils.replace returns null for null input, so null passes through.
        String str = StringUtils.replace(value, "\u00c2\u00b1", "\u00b1"); // plus-minus sign
        str = StringUtils.replace(str, "<", "&lt;"); // &lt sign
        str = StringUtils.replace(str, ">", "&gt;"); // &gt;sign
        str = StringUtils.replace(str, "\u00d1", "&#209;"); // capital N with tilde

        return str;
    }

    /*
     * Checks to see if it is necessary to insert breaks string representation if
     * the length is more than given number of symbols.
     */
    public static boolean needLineBreak(final String str, final int maxChars) {
        // True when the text is longer than maxChars and a space-free run in it is too long to
        // wrap. E.g. with 5, "abc defghijkl" gives true and "ab cd ef gh" gives false.
        if (StringUtils.isEmpty(str))
            return false;

        if (str.length() > maxChars) {
            int idx = str.indexOf(" ");
            if (idx != -1 && idx < maxChars) {
                String tmp = str;
                tmp = tmp.substring(idx).trim();
                while (tmp.length() > maxChars) {
                    idx = tmp.indexOf(" ");
                    if (idx == -1 || idx > maxChars)
                        return true;

                    tmp = tmp.substring(idx).trim();
                }
            } else
                return true;
        }
        return false;
    }

    /**
     * Gets the browser from user agent string.
     *
     * @param userAgentStr
     * @return
     */
    public static String getBrowser(String userAgentStr) {
        if (StringUtils.isEmpty(userAgentStr))
            return "Unknown";

        // Every is* check looks for lowercase substrings, so callers of those helpers must pass
        // lowercase text too.
        userAgentStr = userAgentStr.toLowerCase();
        // Order matters. IE 8 and 7 come before 6, which is the fallback for any other MSIE.
        // Chrome comes before Safari because isSafari matches any agent containing "safari".
        // Firefox 3 comes before 2, since isMozillaFF2 accepts any Mozilla agent without
        // "firefox/3". The generic MSIE and Firefox checks come last as catch-alls.
        if (isExplorer8(userAgentStr))
            return "MSIE 8";

        if (isExplorer7(userAgentStr))
            return "MSIE 7";

        if (isExplorer6(userAgentStr))
            return "MSIE 6";

        if (isChrome(userAgentStr))
            return "Google Chrome";

        if (isSafariOnMac(userAgentStr))
            return "Safari on Mac";

        if (isSafariOnWindows(userAgentStr))
            return "Safari on Windows";

        if (isOpera(userAgentStr))
            return "Opera";

        if (isMozillaFF3(userAgentStr))
            return "Firefox/3.x";

        if (isMozillaFF2(userAgentStr))
            return "Firefox/2.x";

        if (isExplorer(userAgentStr))
            return "MSIE";

        if (isMozillaFF(userAgentStr))
            return "Firefox";

        return "Unknown";
    }

    public static boolean isMozillaFF(final String userAgentStr) {
        return userAgentStr.contains("mozilla")
                && !userAgentStr.contains("msie")
                && !userAgentStr.contains("safari");
    }

    public static boolean isMozillaFF2(final String userAgentStr) {
        // Matches every Mozilla-style agent lacking "firefox/3", not only Firefox 2.
        return isMozillaFF(userAgentStr) && !userAgentStr.contains("firefox/3");
    }

    public static boolean isMozillaFF3(final String userAgentStr) {
        return isMozillaFF(userAgentStr) && userAgentStr.contains("firefox/3");
    }

    public static boolean isExplorer(final String userAgentStr) {
        return userAgentStr.contains("msie") && !userAgentStr.contains("opera");
    }

    public static boolean isExplorer6(final String userAgentStr) {
        return isExplorer(userAgentStr) && !isExplorer7(userAgentStr) && !isExplorer8(userAgentStr);
    }

    public static boolean isExplorer7(final String userAgentStr) {
        return isExplorer(userAgentStr) && userAgentStr.contains("msie 7");
    }

    public static boolean isExplorer8(final String userAgentStr) {
        return isExplorer(userAgentStr) && userAgentStr.contains("msie 8");
    }

    public static boolean isSafariOnMac(final String userAgentStr) {
        return isSafari(userAgentStr) && userAgentStr.contains("macintosh");
    }

    public static boolean isSafariOnWindows(final String userAgentStr) {
        return isSafari(userAgentStr) && userAgentStr.contains("windows");
    }

    public static boolean isChrome(final String userAgentStr) {
        return userAgentStr.contains("chrome");
    }

    public static boolean isOpera(final String userAgentStr) {
        return userAgentStr.contains("opera");
    }

    public static boolean isSafari(final String userAgentStr) {
        return userAgentStr.contains("safari");
    }

}
