/*
 * Turns one Solr result document element into a hit by copying its typed child values into the
 * display-metadata map. The constructor does this only for version "solr-1.4": it walks each "arr"
 * child, then the element itself, and for every scalar tag type it stores values under a
 * standardized name. Repeated names become a StringArray, except "title", where the last value
 * wins, and the first ThumbnailURL value becomes thumbnailUrl. The file-name methods read the
 * "url" meta: the segment after the last slash, up to any '#', is Base64-decoded as a directory,
 * and the fragment after '#' is the file name.
 */
package com.melralix.ui.domain.xml.solr;

import com.melralix.ui.domain.StringArray;
import com.melralix.ui.domain.xml.XMLHit;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.w3c.tools.codec.Base64Decoder;
import org.w3c.tools.codec.Base64FormatException;

public class SolrHit extends XMLHit {
	/**
	 * Scalar Solr element names queried, in this order, under each arr child and then under the
	 * document element.
	 */
	private String[] _tagTypes = { "str", "date", "long", "int", "bool" };

	public SolrHit(Element elm, String ver, boolean categorized) throws JDOMException {
		super(ver);

		// Starting empty lets addField record only the first ThumbnailURL value it meets.
		thumbnailUrl = "";

		if (ver.equals("solr-1.4")) {
			XPath xpath = XPath.newInstance("arr");
			List<Element> elems = xpath.selectNodes(elm);
			Iterator<Element> it = elems.iterator();
			while (it.hasNext()) {
				// An arr element carries the field name itself while its value children are
				// usually unnamed, so the arr name becomes their key.
				addField(it.next(), _tagTypes);
			}

			// Top-level scalars carry their own name attribute; any that lack one are skipped
			// unless the document element itself has a name.
			addField(elm, _tagTypes);
		}
	}

	@Override
	public void setSecurCatId(String id) {
		// Keeps only the text after the first colon, so "acl:groups" becomes "groups"; an id
		// without a colon passes unchanged.
		int idx = id.indexOf(":");
		if (idx != -1) {
			id = id.substring(idx+1);
		}
		super.setSecurCatId(id);
	}

	private void addField(Element elm, String[] types) throws JDOMException {
		for (int idx = 0; idx < types.length; idx++) {
			addField(elm, types[idx]);
		}
	}

	private void addField(Element elm, String type) throws JDOMException {
		XPath xpath = XPath.newInstance(type);
		List<Element> elems = xpath.selectNodes(elm);
		Iterator<Element> it = elems.iterator();
		// The parent's name is the fallback key for children without a name attribute; with
		// neither, the value is dropped.
		String key = elm.getAttributeValue("name");
		if (StringUtils.isNotEmpty(key)) {
			key = standardizeMetaName(key);
		}
		while (it.hasNext()) {
			Element meta_str = it.next();
			String k = meta_str.getAttributeValue("name");
			if (StringUtils.isEmpty(k)) {
				if (StringUtils.isEmpty(key)) {
					continue;
				}
				k = key;
			}
			else {
				k = standardizeMetaName(k);
			}
			String v = meta_str.getValue();
			if (StringUtils.isEmpty(thumbnailUrl)) {
				if (k.equalsIgnoreCase("ThumbnailURL")) {
					// protocol-relative URL
					if (v.startsWith("//")) {
						v = "http:"+v;
					}
					thumbnailUrl = v;
				}
			}
			// Title is overwritten on each occurrence rather than accumulated, so the last value
			// wins.
			if (k.equalsIgnoreCase("title")) {
				dispMetas.put(k,v);
			}
			else {
				Object val = dispMetas.get(k);
				if (val == null) {
					dispMetas.put(k,v);
				}
				else if (val instanceof StringArray) {
					((StringArray)val).add(v);
				}
				else {
					// A second value for a key turns the single string into a StringArray seeded
					// with the first, so "a" then "b" gives ["a", "b"].
					StringArray arr = new StringArray(val.toString());
					arr.add(v);
					dispMetas.put(k, arr);
				}
			}
		}
	}

	@Override
	public boolean isCommonAttribute(String name) {
		// Every field of a Solr hit counts as a common attribute.
		return true;
	}

	@Override
	public String getFileName() {
		String docUrl = getMeta("url");
		if (StringUtils.isEmpty(docUrl)) {
			return "";
		}
		int start, end;
		start = docUrl.lastIndexOf("/");
		if (start != -1) {
			end = docUrl.lastIndexOf("#");
			// For ".../<b64>#report.pdf" this gives "report.pdf"; with no '#' after the last slash
			// the result is "".
			return end > start ? docUrl.substring(end + 1) : "";
		}

		return "";
	}

	@Override
	public String getFullFileName() throws Base64FormatException {
		String docUrl = getMeta("url");
		if (StringUtils.isEmpty(docUrl)) {
			return "";
		}
		int start, end;
		start = docUrl.lastIndexOf("/");
		if (start != -1) {
			String path;
			end = docUrl.lastIndexOf("#");
			if (end > start) {
				// The segment between the last slash and the '#' is the Base64-encoded directory;
				// without a '#' the whole tail is used.
				path = docUrl.substring(start + 1, end);
			}
			else {
				path = docUrl.substring(start + 1);
			}
			if (StringUtils.isNotEmpty(path)) {
				Base64Decoder decoder = new Base64Decoder(path);
				path = decoder.processString();
				// Ensures a trailing slash so the file name is appended as a child of the decoded
				// directory.
				if (path.charAt(path.length() - 1) != '/') {
					path += "/";
				}
				// With no fragment, only the decoded directory with its trailing slash is
				// returned.
				return path + (end > start ? docUrl.substring(end + 1) : "");
			}
		}
		return "";
	}

	 @Override
	 public String[] getSecurityTokens() {
		 String securcatId = getSecurCatId();
		 // The security category id names the meta whose comma-separated value holds the tokens,
		 // so "g1,g2" gives ["g1", "g2"]; the result is null when that meta is absent.
		 Object val = dispMetas.get(securcatId);
		 if (val != null) {
			 return StringUtils.split(val.toString(), ",");
		 }
		 return null;
	 }
}
