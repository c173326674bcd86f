/*
 * Turns one hit element of a search answer into an XMLHit. The constructor copies fixed hit
 * attributes into metas, then reads the metas/Meta children in one of two layouts chosen by the
 * version string. When categorized is set, it also collects categories for each answer group. Text
 * taken from Meta text segments is HTML-escaped, and highlighted segments are wrapped in markup.
 * The file-name accessors split the last segment of the document URL at '#' and decode its first
 * part as Base64. Security tokens and category lookup both rely on getSecurCatId.
 */
package com.melralix.ui.domain.xml.exa;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.ObjectArray;
import com.melralix.ui.domain.StringArray;
import com.melralix.ui.domain.xml.XMLCategory;
import com.melralix.ui.domain.xml.XMLCategoryArray;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.util.Converter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.w3c.tools.codec.Base64Decoder;
import org.w3c.tools.codec.Base64FormatException;

public class ExaHit extends XMLHit {

    private static final long serialVersionUID = -1846579493861954907L;

    /**
     * ver picks the parsing. "4.6" and "5.1" split Meta content into display metas and plain
     * metas; "5.0" and "APIFRONT" join each Meta's string and text into one meta. Any other value
     * keeps only the five hit attributes (and the categories when categorized is set).
     */
    public ExaHit(Element elm, String ver, boolean categorized) throws JDOMException {
        super(ver);
        String score = elm.getAttributeValue("score");
        metas.put("score", new StringArray(score));
        String url = elm.getAttributeValue("url");
        metas.put("url", new StringArray(url));
        metas.put("did", new StringArray(elm.getAttributeValue("did")));
        // The attribute is read as lower-case "source", but the meta key stays "Source".
        metas.put("Source", new StringArray(elm.getAttributeValue("Source".toLowerCase())));
        metas.put("doctype", new StringArray(elm.getAttributeValue("doctype")));
        // thumbnailUrl starts empty, so the fieldAttributes branch below keeps only the first
        // ThumbnailURL pair it meets; addMetaTexts overwrites it whenever it runs.
        thumbnailUrl = "";
        if (ver.equals("4.6") || ver.equals("5.1")) {
            XPath xpath = XPath.newInstance("metas/Meta");
            List<Element> elems = xpath.selectNodes(elm);
            Iterator<Element> it = elems.iterator();
            while (it.hasNext()) {
                Element meta = it.next();
                String name = meta.getAttributeValue("name");
                // A fieldAttributes Meta carries one name/value pair as MetaString children named
                // "name" and "value"; if either repeats, the last one wins.
                if (name.equals("fieldAttributes")) {
                    String k = "", v = "";
                    xpath = XPath.newInstance("MetaString");
                    List<Element> metas_str = xpath.selectNodes(meta);
                    Iterator<Element> metas_it = metas_str.iterator();
                    while (metas_it.hasNext()) {
                        Element meta_str = metas_it.next();
                        name = meta_str.getAttributeValue("name");
                        if (name.equals("name")) {
                            k = meta_str.getValue();
                        } else if (name.equals("value")) {
                            v = meta_str.getValue();
                        }
                    }
                    // Pairs with an empty name are dropped.
                    if (k.length() > 0) {
                        if (StringUtils.isEmpty(thumbnailUrl) && k.equalsIgnoreCase("ThumbnailURL")) {
                            if (v.startsWith("//")) {
                                v = "http:" + v;
                            }
                            this.thumbnailUrl = v;
                        }
                        // Repeated keys accumulate. The first value is stored as a plain String. A
                        // second one replaces it with a StringArray built from the first, with the
                        // second added. Later values are appended to that array.
                        Object val = dispMetas.get(k);
                        if (val == null) {
                            dispMetas.put(k, v);
                        } else if (val instanceof StringArray) {
                            ((StringArray) val).add(v);
                        } else {
                            StringArray arr = new StringArray(val.toString());
                            arr.add(v);
                            dispMetas.put(k, arr);
                        }
                    }
                } else if (name.equals("commonAttributes")) {
                    // Each MetaText and MetaString child is filed by its own name attribute inside
                    // addMetaTexts; MetaText children are escaped and highlighted, while
                    // MetaString children are taken raw.
                    addMetaTexts(meta, "MetaText");
                    addMetaTexts(meta, "MetaString");
                } else {
                    addMetaTexts(meta, "MetaText");
                    addMetaTexts(meta, "MetaString");
                }
            }
            elems = null;
            xpath = null;
        } else if (ver.equals("5.0") || ver.equals("APIFRONT")) {
            XPath xpath = XPath.newInstance("metas/Meta");
            List<Element> elems = xpath.selectNodes(elm);
            Iterator<Element> it = elems.iterator();
            while (it.hasNext()) {
                Element meta = it.next();
                String name = meta.getAttributeValue("name");
                String value = "";
                // In this layout each Meta becomes one meta under the Meta's name. Its value is
                // the MetaString text (empty if the child is missing) followed by the rendered
                // TextSeg text of the first MetaText, if there is one.
                value += StringUtils.defaultString(meta.getChildText("MetaString"));
                xpath = XPath.newInstance("MetaText");
                Element meta_txt = (Element) xpath.selectSingleNode(meta);
                if (meta_txt != null) {
                    value += getMetaText(name, meta_txt);
                }
                this.addMeta(name, value);
            }
            elems = null;
            xpath = null;
        }
        // When categorized is false the constructor stops here, and groups/AnswerGroup is never
        // read.
        if (!categorized) {
            return;
        }
        XPath xpath = XPath.newInstance("groups/AnswerGroup");
        List<Element> ansgrps = xpath.selectNodes(elm);
        Iterator<Element> it = ansgrps.iterator();
        while (it.hasNext()) {
            Element ansgrp = it.next();
            xpath = XPath.newInstance("categories/Category");
            List<Element> xcats = xpath.selectNodes(ansgrp);
            String idStr = ansgrp.getAttributeValue("id");
            String key = getMetaField(idStr);
            // An id that maps to a flat meta field and has exactly one category is stored directly
            // in metas, with '#' turned into '/'; e.g. group "mime" with path "text#plain" stores
            // "text/plain" under "mime". An empty path stores nothing. Every other group,
            // including a mapped one with zero or several categories, goes to the else branch.
            if (key != null && xcats.size() == 1) {
                String val = xcats.get(0).getAttributeValue("path").replace("#", "/");
                if (StringUtils.isNotEmpty(val)) {
                    metas.put(key, new StringArray(val));
                }
            } else {
                Iterator<Element> cats_it = xcats.iterator();
                // The array is created lazily, so a group without Category children adds no entry
                // to categories.
                ObjectArray<Category> cats = null;
                while (cats_it.hasNext()) {
                    Element xcat = cats_it.next();
                    if (cats == null)
                        cats = new XMLCategoryArray();
                    XMLCategory cat = new ExaCategory();
                    cat.parse(xcat);
                    cats.add(cat);
                }
                if (cats != null) {
                    // The categories map is created on first use and is keyed by the answer group
                    // id.
                    if (categories == null)
                        categories = new HashMap<String, ObjectArray<Category>>();
                    categories.put(idStr, cats);
                }
            }
        }
        ansgrps = null;
        xpath = null;
    }

    @Override
    public String getFullFileName() throws Base64FormatException {
        String docUrl = getMeta("documenturl");
        if (StringUtils.isEmpty(docUrl))
            docUrl = getMeta("url");
        if (StringUtils.isEmpty(docUrl))
            return "";
        int start = docUrl.lastIndexOf("/");
        if (start != -1) {
            int end = docUrl.lastIndexOf("#");
            String path = null;
            if (end != -1)
                path = docUrl.substring(start + 1, end);
            else
                path = docUrl.substring(start + 1);
            if (StringUtils.isNotEmpty(path)) {
                path = new Base64Decoder(path).processString();
                if (path.charAt(path.length() - 1) != '/')
                    path += "/";
                // Without a '#' (end is -1, so end > start fails) the result is just the decoded
                // directory with its trailing '/'.
                return path + (end > start ? docUrl.substring(end + 1) : "");
            }
        }
        return "";
    }

    /**
     * Uses the same URL source as getFullFileName but returns only the decoded directory, with no
     * '/' added. A '#' that comes before the last '/' is ignored, so the whole last segment is
     * decoded.
     */
    public String getPath() throws Base64FormatException {
        String docUrl = getMeta("documenturl");
        if (StringUtils.isEmpty(docUrl))
            docUrl = getMeta("url");
        if (StringUtils.isEmpty(docUrl))
            return "";
        int start = docUrl.lastIndexOf("/");
        if (start != -1) {
            int end = docUrl.lastIndexOf("#");
            String path = null;
            if (end > start)
                path = docUrl.substring(start + 1, end);
            else
                path = docUrl.substring(start + 1);
            if (StringUtils.isNotEmpty(path)) {
                return new Base64Decoder(path).processString();
            }
        }
        return "";
    }

    @Override
    public String getFileName() {
        String docUrl = getMeta("documenturl");
        if (StringUtils.isEmpty(docUrl))
            docUrl = getMeta("url");
        if (StringUtils.isEmpty(docUrl))
            return "";
        int start = docUrl.lastIndexOf("/");
        if (start != -1) {
            int end = docUrl.lastIndexOf("#");
            return (end > start ? docUrl.substring(end + 1) : "");
        }
        return "";
    }

    @Override
    public boolean isCommonAttribute(String name) {
        // The five names are compared case-sensitively, so "Title" is not a common attribute.
        if (name.equals("title") || name.equals("date") || name.equals("size") 
        		|| name.equals("summary") || name.equals("filetype")) 
            return true;
        else
            return false;
    }

    /**
     * Looks up a category group by the given id first. If there is none, it searches depth-first
     * inside the group named by getSecurCatId for a subcategory matching path. It returns null
     * when no security category id is set or neither lookup finds anything.
     */
    public Category[] getCategory(String path) {
        ObjectArray<Category> arr = categories.get(path);
        if (arr == null) {
            String securcatId = getSecurCatId();
            if (StringUtils.isEmpty(securcatId)) {
                return null;
            } else {
                arr = categories.get(securcatId);
                if (arr == null) {
                    return null;
                } else {
                    Category[] cats = arr.getArray();
                    if (cats != null) {
                        return getCategory(cats, path);
                    } else {
                        return null;
                    }
                }
            }
        }
        return arr.getArray();
    }

    /**
     * At each level a direct match through getCategory(path) wins before the search descends into
     * children. A null element stops the scan of that level, so later elements in the same array
     * are not visited. The result is toArray of the first match.
     */
    public Category[] getCategory(Category[] cats, String path) {
        for (Category cat : cats) {
            if (cat == null)
                break;
            Category sub_cat = cat.getCategory(path);
            if (sub_cat != null)
                return sub_cat.toArray();
            if (cat.hasCategories()) {
                Category[] sub_cats = getCategory(cat.toArray(), path);
                if (sub_cats != null)
                    return sub_cats;
            }
        }
        return null;
    }

    @Override
    public String[] getSecurityTokens() {
        // Tokens come only from an id of the form "fieldAttributes:<key>". The display meta under
        // <key> is split on commas, and StringUtils.split drops empty tokens, so "g1,,g2" gives
        // [g1, g2]. Any other id, or a missing meta, yields null.
        String securcatId = getSecurCatId();
        if (securcatId.startsWith("fieldAttributes:")) {
            int idx = securcatId.indexOf(":");
            String sec = securcatId.substring(idx + 1);
            Object val = dispMetas.get(sec);
            if (val != null) {
                return StringUtils.split(val.toString(), ",");
            }
        }
        return null;
    }

    public String getStringContent(boolean dt) {
        // Builds "key: value; " for every display meta in the map's iteration order, then appends
        // the summary meta. With dt set it also appends "; ", the converted date, " - " and the
        // converted size.
        Set<Map.Entry<String, Object>> dispmetas = dispMetas.entrySet();
        Iterator<Map.Entry<String, Object>> it = dispmetas.iterator();
        String ret = "";
        while (it.hasNext()) {
            Map.Entry<String, Object> meta = it.next();
            ret += meta.getKey() + ": " + meta.getValue().toString() + "; ";
        }
        ret += getMeta("summary");
        if (dt) {
            ret += "; " + Converter.getChgWinDate(getMeta("date")) + " - " + Converter.ConvertBytes(getMeta("size"));
        }
        return ret;
    }

    private String getMetaText(String name, Element elm) throws JDOMException {
        // Joins the TextSeg children in document order and escapes each one. Segments marked
        // highlighted="true" are wrapped in <strong> when the meta is named title (any case), and
        // in a text-highlight span otherwise.
        String str = "";
        XPath xpath = XPath.newInstance("TextSeg");
        List<Element> elems = xpath.selectNodes(elm);
        Iterator<Element> it = elems.iterator();
        while (it.hasNext()) {
            Element txtSeg = it.next();
            if (txtSeg.getAttributeValue("highlighted").equals("true")) {
                if (name.equalsIgnoreCase("title"))
                    str += "<strong>" + escapeText(txtSeg.getValue()) + "</strong>";
                else
                    str += "<span class=\"text-highlight\">" + escapeText(txtSeg.getValue()) + "</span>";
            } else
                str += escapeText(txtSeg.getValue());
        }
        return str;
    }

    // Takes type and source name from URLs of the form mxN://source/...
    protected void init(String url) {
        Pattern pattern = Pattern.compile("^((mx)[0-9])");
        if (pattern.matcher(url).find()) {
            int idx = url.indexOf(":");
            if (idx != -1) {
                setType(url.substring(0, idx));

                for (idx++; url.charAt(idx) == '/'; idx++)
                    ;
                // When no '/' follows the source name, the type is set but the source name is left
                // unchanged.
                int end = url.indexOf("/", idx);
                if (end != -1)
                    this.setSourceName(url.substring(idx, end));
            }
        }
    }

    /**
     * Files each child of the given element type by its name attribute. ThumbnailURL sets
     * thumbnailUrl, overwriting any earlier value. A child named "value" becomes a display meta,
     * and anything else becomes a plain meta. A documenturl meta also goes through init to set the
     * type and source name.
     */
    private void addMetaTexts(Element meta, String metaType) throws JDOMException {
        XPath xpath = XPath.newInstance(metaType);
        List<Element> metatexts = xpath.selectNodes(meta);
        Iterator<Element> metas_it = metatexts.iterator();
        while (metas_it.hasNext()) {
            Element meta_text = metas_it.next();
            String name = meta_text.getAttributeValue("name");
            String value = "";
            if (meta_text.getName().equals("MetaText"))
                value = getMetaText(name, meta_text);
            else {
                value = meta_text.getValue();
            }
            if (name.equalsIgnoreCase("ThumbnailURL")) {
                if (value.startsWith("//")) {
                    value = "http:" + value;
                }
                this.thumbnailUrl = value;
            } else if (name.equals("value"))
                addDispMeta((name = meta.getAttributeValue("name")), value);
            else {
                addMeta(name, value);
                if (name.equals("documenturl")) {
                    init(value);
                }
            }
        }
    }

    private String getMetaField(String name) {
        // Maps an answer-group id, ignoring case, to a flat meta key: "mime" stays "mime",
        // "FileAttributes/Extension" becomes "ext", and any other id gives null, so that group is
        // kept as categories.
        name = name.toLowerCase();
        if (name.equals("mime")) {
            return name;
        } else if (name.equals("FileAttributes/Extension".toLowerCase())) {
            return "ext";
        }
        return null;
    }

    // Markup characters only: escapeHtml would also turn non-ASCII letters into named entities.
    private static String escapeText(String text) {
        // Only '&', '<' and '>' are replaced, with '&' first so the entities added later are not
        // escaped again; quotes pass through unchanged.
        return StringUtils.replaceEach(text, new String[] {"&", "<", ">"}, new String[] {"&amp;", "&lt;", "&gt;"});
    }
}
