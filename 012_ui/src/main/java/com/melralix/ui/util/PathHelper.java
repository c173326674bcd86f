package com.melralix.ui.util;

import org.apache.commons.lang.StringUtils;

/**
 * class with static methods that can help handle services related to paths
 */
public class PathHelper {

    /**
     * Entries look like "<level><deliminator><name>", optionally prefixed with "@@". Walking back
     * from idx, each entry one level above the current is prepended until level 0 or an entry
     * without the delimiter. For ["0/a","1/b","1/c","2/d"] with idx 3, it uses d, then c, then a;
     * b is skipped.
     */
    public static String getFullPath(String[] names, int idx, String deliminator) {
        String path = "";
        int level = 0;
        for (int index = idx; index >= 0; index--) {
            String name = names[index];
            int refineIdx = name.indexOf("@@");
            int refineEnd = 0;
            if (refineIdx == 0) { // refine might have @@ in front
                refineEnd += 2;
            }
            int pos = name.indexOf(deliminator);
            if (pos == -1) {
                break;
            }
            // A non-numeric level throws NumberFormatException. "@@" is recognised only at the
            // start of an entry.
            int curLevel = Integer.parseInt(name.substring(refineEnd, pos));
            if (index == idx) {
                level = curLevel;
                // "@@" is kept only for the starting entry.
                path = (refineEnd != 0 ? "@@" : "") + name.substring(pos + 1);
            }
            else {
                if (curLevel == level - 1) {
                    path = StringHelper.insertBefore(path, name.substring(pos + 1), deliminator);
                    level--;
                }
            }
            if (level == 0) {
                break;
            }
        }
        return path;
    }

    /**
     * get the protocol or empty if not present
     */
    public static String getProtocol(String path) {
        // Checked in this order, and the first match wins. Text before the protocol is not
        // required to be empty.
        int index = path.indexOf("file:////");
        if (index != -1) {
            return "file:////";
        }
        index = path.indexOf("smb:");
        if (index != -1) {
            return "smb:";
        }
        index = path.indexOf("http:");
        return (index != -1 ? "http:" : "");
    }

    /**
     * get the starting index of the path name (skip the protocol address)
     * 
     * @param path
     *            path name
     * @param encoded
     *            true if path name is encoded
     * @return starting index of path or -1 if can't find protocol
     */
    public static int getStartPathIndex(String path, boolean encoded) {
        int index = path.indexOf(encoded ? "smb%3A" : "smb:");
        if (index != -1) {
            return index + (encoded ? "smb%3A".length() : "smb:".length());
        }
        index = path.indexOf(encoded ? "http%3A" : "http:");
        return (index != -1 ? index + (encoded ? "http%3A".length() : "http:".length()) : -1);
    }

    /**
     * Encode the path with the given character encoding *
     * 
     * @param path
     *            to encode
     * @param enc
     *            character encoding
     * @return encoded string
     */
    public static String encodePath(String path, String enc) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String protocol = getProtocol(path);
        if (StringUtils.isNotEmpty(protocol)) {
            int idx = path.indexOf(protocol);
            // The protocol and anything before it are copied without encoding.
            sb.append(path.substring(0, idx + protocol.length()));
            path = path.substring(idx + protocol.length());
        }

        // Backslash is the separator if one appears after the protocol; otherwise slash. A path
        // with both is split only on backslashes.
        char separator = (path.indexOf('\\') == -1 ? '/' : '\\');

        // path might start with a leading "//" which is kept as is
        if (path.indexOf("//") == 0) {
            sb.append("//");
            path = path.substring(2);
        }

        // StringUtils.split drops empty tokens, so "a//b/" is rebuilt as "a/b".
        String[] tokens = org.apache.commons.lang.StringUtils.split(path, separator);

        for (int idx = 0; idx < tokens.length; idx++) {
            if (idx != 0) {
                sb.append(separator);
            }
            // URLEncoder applies form encoding, so a space becomes "+" rather than "%20".
            sb.append(java.net.URLEncoder.encode(tokens[idx], enc));
        }
        return sb.toString();

    }
}
