package com.melralix.ui.view;

import com.melralix.ui.control.xml.XmlSearchController;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.ObjectArray;
import com.melralix.ui.domain.PathItem;
import com.melralix.ui.domain.SupportedLayoutType;
import com.melralix.ui.domain.SupportedViewType;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.faces.ui.util.HrefBase;
import com.melralix.ui.util.Converter;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.FileHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.StringHelper;
import com.melralix.ui.util.URLHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.exa.ExaCategoryView;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jdom.JDOMException;
import org.openfaces.util.FacesUtil;
import org.w3c.tools.codec.Base64FormatException;

/**
 * This class provides formatted output for a single search document retrieved
 * from the search engine. The view is associated with a single database
 * hit rowView.
 */
public class HitView implements Serializable {
	private static final long serialVersionUID = -6457001985718413961L;

	protected static final int PROFILE_TITLE_LEN = 70;
	protected static final int SHORT_TITLE_LEN = 17;
	protected static final int GALLERY_TITLE_LEN = 12;
	protected static final int TITLE_LINE_LEN = 40;
	protected static final int BREAKABLE_LEN = 20;
	protected static final int NOREFINE_TEXTONLY_LINE_LEN = 100;
	protected static final int NOREFINE_LINE_LEN = 85;
	protected static final int TEXTONLY_LINE_LEN = 68;
	protected static final int LINE_LEN = 50;

	protected int _lineLen;

	private int _id;
	private XMLHit _hit = null;
	private Map<String, Object> _attrs = null;
	private HrefBase _href = null;
	private String _preview;
	private String _previewExt;
	private String _addressLink;

	/**
	 * Constructs a new hit view using a hit document from the search engine.
	 * 
	 * @param id
	 *            the number of the document in the hit list
	 * @param hit
	 *            a document containing global attributes of the hit
	 * @param attrs
	 *            the search query parameters submitted to the search engine
	 * @param href
	 *            the base URL of the result document hyperlink
	 */
	public HitView(int id, XMLHit hit, Map<String, Object> attrs, HrefBase href) {
		_id = id;
		_hit = hit;
		_attrs = attrs;
		_href = href;
		try {
			setPreviewExtension(getPreviewExtension(getCurrentRowObject()));
			setPreview(getPreview(getCurrentRowObject(),
					getAttributeString("query")));
		} catch (UnsupportedEncodingException ex) {
			setPreview(Info.getDisplayString("ErrorUnsupportedEncoding"));
		}
	}

	public String getAttributeString(String name) {
		if (_attrs == null)
			return "";
		Object obj = _attrs.get(name);
		if (obj != null)
			return obj.toString();
		else
			return "";
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}

	public String getType() {
		return getCurrentRowObject().getType();
	}

	public XMLHit getCurrentRowObject() {
		return _hit;
	}

	public boolean getSeeEnabled() {
		return getCurrentRowObject().isSeeEnabled();
	}

	public String getFieldValue() {
		String col = (String) FacesUtil.getRequestMapValue("col");
		if (col.equalsIgnoreCase("summary"))
			return getSummaryOnly(getSummaryMetaData(getCurrentRowObject()));
		return getCurrentRowObject().getMeta(col);
	}

	public String getPreview() {
		return _preview;
	}

	public void setPreview(String preview) {
		_preview = preview;
	}

	public String getPreviewExtension() {
		return _previewExt;
	}

	public void setPreviewExtension(String previewExt) {
		_previewExt = previewExt;
	}

	/**
	 * Returns the thumbnail string associated with this document.
	 */
	public String getThumbnail() throws JDOMException, IOException {
		return getThumbnailUrl(getCurrentRowObject());
	}

	public String getThumbnailFooter() {
		return getThumbnailFooter(getCurrentRowObject());
	}

	/**
	 * This method is used to determine which URL property within the XMLHit
	 * Document to use for URL display. Subclasses may override it.
	 */
	protected String getURLMetaName() {
		return "documenturl";
	}

	protected String reFormatURL(String url) {
		return url;
	}

	/**
	 * Returns the URL link associated with the document rowView.
	 * @return a URL link associated with the document rowView
	 */
	public String getDocURL() {
		String serverPath = FacesContextHelper.getRequestServerPath();
		String url = getCurrentRowObject().getDispMeta("file_path");
		if (StringUtils.isEmpty(url)) {
			String docUrlTag = getURLMetaName();
			url = getCurrentRowObject().getMeta(docUrlTag);
			if (StringUtils.isEmpty(url)) {
				url = getCurrentRowObject().getDispMeta(docUrlTag);
			}
			if (StringUtils.isEmpty(url) || url.equalsIgnoreCase("file:")) {
				return "";
			}
		}

		url = url.trim(); // removes unneeded spaces
		if (URLHelper.isNotURL(url)) { // if we have a straight file name,
			// translate
			url = FileHelper.format(url);
			url = reFormatURL(url);
			try {
				url = URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				url = url.replace(" ", "%20");
			}

			// go down the "download" path
			return (serverPath + "/" + "preprocess/download?url=" + url);
		} else {
			return url;
		}
	}

	public String getAddressLink() {
		return _addressLink;
	}

	public void setAddressLink(String addressLink) {
		_addressLink = addressLink;
	}

	/**
	 * Returns the title string associated with the document.
	 * @return the title string of the document
	 */
	protected String getCorrectedTitle() throws UnsupportedEncodingException {
		XMLHit hit = getCurrentRowObject();
		String title = "";
		title = (StringUtils.isNotEmpty(title)) ? URLHelper
				.getOnlyFilename(title) : hit.getMeta("title");

		if (StringUtils.isEmpty(title))
			title = hit.getDispMeta("title");

		return (StringUtils.isNotEmpty(title)) ? title : "";
	}

	public String getFullTitle() {
		try {
			return getCorrectedTitle();
		} catch (UnsupportedEncodingException ex) {
			return ex.getMessage();
		}
	}

	public String getTitle() {
		try {
			String title = getCorrectedTitle();
			if (HtmlHelper.needLineBreak(title, TITLE_LINE_LEN))
				return HtmlHelper.getBreakableString(title, TITLE_LINE_LEN,
						"<br />", "<strong>", "</strong>");
			else
				return HtmlHelper.getBreakableString(title, BREAKABLE_LEN,
						"<wbr />", "<strong>", "</strong>");
		} catch (UnsupportedEncodingException ex) {
			return ex.getMessage();
		}
	}

	public String getTabularTitle() {
		try {
			String title = getCorrectedTitle();
			if (HtmlHelper.needLineBreak(title, 25))
				return HtmlHelper.getBreakableString(title, 25, "<br />",
						"<strong>", "</strong>");
			else
				return HtmlHelper.getBreakableString(title, BREAKABLE_LEN,
						"<wbr />", "<strong>", "</strong>");
		} catch (UnsupportedEncodingException ex) {
			return ex.getMessage();
		}
	}

	public String getShortTitle() {
		try {
			return getShortTitle(PROFILE_TITLE_LEN);
		} catch (UnsupportedEncodingException ex) {
			return ex.getMessage();
		}
	}

	public String getGalleryTitle() {
		try {
			return getShortTitle(GALLERY_TITLE_LEN);
		} catch (UnsupportedEncodingException ex) {
			return ex.getMessage();
		}
	}

	protected String getShortTitle(int nums)
			throws UnsupportedEncodingException {
		String title = getCorrectedTitle();
		if (StringUtils.isEmpty(title))
			return "";
		if (title.length() > nums - 3)
			title = HtmlHelper.getShort(title, nums - 3, "<strong>",
					"</strong>");
		return HtmlHelper.getBreakableString(title, BREAKABLE_LEN, "<wbr />",
				"<strong>", "</strong>");
	}

	public String getFiletype() {
		XMLHit hit = getCurrentRowObject();
		String ext = hit.getMeta("ext");
		if (ext != null)
			return ext;
		return hit.getDispMeta("filetype");
	}

	public String getTextDetail() throws UnsupportedEncodingException {
		XMLHit hit = getCurrentRowObject();

		return getMeta(hit, _lineLen);
	}

	/**
	 * Returns the preview text string of the document.
	 * @return the preview text string of the document
	 */
	public String getTextPreview() throws JDOMException, IOException,
			Base64FormatException {
		XMLHit hit = getCurrentRowObject();

		String content = getTitleLink();
		content += getMeta(hit, _lineLen);
		content += getSummary(hit);
		content += "<a href=\""
				+ StringEscapeUtils.escapeHtml(getPreview(hit,
						getAttributeString("query")))
				+ "\">Preview</a>";
		return content;
	}

	/**
	 * Returns the summary string of the document.
	 * @return the summary string of the document
	 */
	public String getSummary() throws JDOMException, IOException,
			Base64FormatException {
		return getSummary(getCurrentRowObject());
	}

	/**
	 * Returns the textual content of the document.
	 * @return the textual content of the document
	 */
	public String getText() throws UnsupportedEncodingException {
		XMLHit hit = getCurrentRowObject();

		String content = getTitleLink();
		content += getURL(hit);
		content += getMeta(hit, _lineLen);
		return content;
	}

	public List<List<PathItem>> getCategories() {
		XmlSearchController search = (XmlSearchController) FacesContextHelper
				.getComponent("#{exaSearch}", XmlSearchController.class);
		Category[] cats = null;
		if (search != null)
			cats = search.getSelectedCatRefines();

		XMLHit hit = getCurrentRowObject();
		List<List<PathItem>> content = null;
		Map<String, ObjectArray<Category>> categories = hit.getCategories();
		if (categories != null) {
			List<String> keys = Arrays.asList(categories.keySet()
					.toArray(new String[0]));
			if (keys.size() > 1) {
				Collections.sort(keys);
			}
			for (String key : keys) {
				if (exists(key, cats)) {
					ObjectArray<Category> cat = categories.get(key);
					Category[] subcats = cat.getArray();
					List<PathItem> lst = null;
					for (Category subcat : subcats) {
						if (subcat == null)
							break;
						ExaCategoryView catView = new ExaCategoryView(subcat);
						catView.setVersion(hit.ver);
						catView.setRootLabel(key);
						if (lst == null) {
							lst = catView.GetCategories("all");
						} else {
							catView.GetCategories(lst, "all");
						}
					}
					if (lst != null && lst.size() > 0) {
						if (content == null) {
							content = new ArrayList<List<PathItem>>();
						}
						content.add(lst);
					}
				}
			}
		}
		return content;
	}

	/**
	 * Returns a listing of categories under which this result appears.
	 * @return a hyperlinked listing of categories under which this result
	 *         appears
	 */
	public String getSources() {
		XMLHit hit = getCurrentRowObject();
		String content = "";
		Map<String, ObjectArray<Category>> categories = hit.getCategories();
		if (categories != null) {
			content += "<div class=\"hit_cats\">";
			Set<String> keys = categories.keySet();
			for (String key : keys) // go thru each taxonomy column
			{
				ObjectArray<Category> cat = categories.get(key); // get
				// ObjectArray like Topic Hierarchy
				ExaCategoryView catView = new ExaCategoryView(cat.get(0));
				catView.setVersion(hit.ver);
				catView.setRootLabel(key);
				content += catView.GetInfo(_href.toString(),
						_href.isParameterized(), "Source");
			}
			content += "</div>";
		}
		return content;
	}

	/**
	 * Returns a listing of categories under which this result appears.
	 * @return a hyperlinked listing of categories under which this result
	 *         appears
	 */
	public String getKind() {
		XMLHit hit = getCurrentRowObject();
		String content = "";
		Map<String, ObjectArray<Category>> categories = hit.getCategories();
		if (categories != null) {
			content += "<div class=\"hit_cats\">";
			Set<String> keys = categories.keySet();
			for (String key : keys) // go thru each taxonomy column
			{
				ObjectArray<Category> cat = categories.get(key); // get
				// ObjectArray like Topic Hierarchy
				ExaCategoryView catView = new ExaCategoryView(cat.get(0));
				catView.setVersion(hit.ver);
				catView.setRootLabel(key);
				content += catView.GetInfo(_href.toString(),
						_href.isParameterized(), "kind");
			}
			content += "</div>";
		}
		return content;
	}

	/**
	 * Returns the date string associated with the document.
	 * @return the date string of the document
	 */
	public String getDate() {
		return getCurrentRowObject().getMeta("date");
	}

	/**
	 * Returns the correctly formatted date text of the document.
	 * @return the date text of the document
	 */
	public String getDateDisplay() {
		try {
			XMLHit hit = getCurrentRowObject();
			String dt = hit.getMeta("date");
			if (StringUtils.isEmpty(dt))
				dt = hit.getDispMeta("date");
			return Converter.getChgWinDate(dt);
		} catch (NumberFormatException ex) {
			Logger.reportError(FacesContext.getCurrentInstance(),
					"ErrorFormatInvalid", ex);
			return Info.getDisplayString("ErrorFormatInvalid");
		}
	}

	/**
	 * Returns the size string associated with the document.
	 * @return the size string of the document
	 */
	public String getSizeDisplay() {
		XMLHit hit = getCurrentRowObject();
		String sz = hit.getMeta("size");
		if (StringUtils.isEmpty(sz))
			sz = hit.getDispMeta("size");
		return Converter.ConvertBytes(sz);
	}

	/**
	 * Returns the title link string associated with the document.
	 * @return the title link string of the document
	 */
	public String getTitleLink() {
		XMLHit hit = getCurrentRowObject();
		if (hit.isSeeEnabled()) {
			String content = "<a class=\"title\" href=\"";
			// a hit without the URL meta (Solr's) opens by its download link
			content += StringEscapeUtils.escapeHtml(StringUtils.defaultIfEmpty(hit
					.getMeta(getURLMetaName()), getDocURL()));
			content += "\" target=\"blank\">";
			content += getTitle();
			content += "</a>";
			return content;
		} else
			return hit.getMeta("title");
	}

	public void updateContext(SupportedViewType vwType,
			SupportedLayoutType layout) {
		if (layout != SupportedLayoutType.OFF)
			_lineLen = (vwType == SupportedViewType.TEXTONLY) ? TEXTONLY_LINE_LEN
					: LINE_LEN;
		else
			_lineLen = (vwType == SupportedViewType.TEXTONLY) ? NOREFINE_TEXTONLY_LINE_LEN
					: NOREFINE_LINE_LEN;
	}

	protected String getThumbnailUrl(XMLHit hit)
			throws MalformedURLException, UnsupportedEncodingException {
		String thumbnailurl = null;
		if (StringUtils.isNotEmpty(hit.thumbnailUrl)) {
			thumbnailurl = "/thumbnail?ThumbnailURL="
					+ URLEncoder.encode(hit.thumbnailUrl, "UTF-8");
		} else if (StringUtils.isNotEmpty(hit.getMeta("ThumbnailURL"))) {
			thumbnailurl = "/thumbnail?ThumbnailURL="
					+ URLEncoder.encode(hit.getMeta("ThumbnailURL"), "UTF-8");
		}

		if (thumbnailurl != null) {
			// Preprocess the thumbnail URL: just replace spaces
			thumbnailurl = thumbnailurl.replace(" ", "%20");
		}

		return thumbnailurl;
	}

	private String getThumbnailFooter(XMLHit hit) {
		String docType = hit.getMeta("ext");
		if (StringUtils.isEmpty(docType)) {
			String docUrl = hit.getMeta(getURLMetaName());
			if (StringUtils.isNotEmpty(docUrl))
				docType = FileHelper.getExtension(docUrl);
			else {
				docType = hit.getMeta("doctype");
				if (StringUtils.isEmpty(docType))
					return Info.getDisplayString("ImageFooterAny");
			}
		}
		if (docType.equalsIgnoreCase("html") || docType.equalsIgnoreCase("htm"))
			return Info.getDisplayString("ImageFooterHtml");
		else if (docType.equalsIgnoreCase("pdf"))
			return Info.getDisplayString("ImageFooterPdf");
		else if (docType.equalsIgnoreCase("ppt"))
			return Info.getDisplayString("ImageFooterPpt");
		else if (docType.equalsIgnoreCase("txt"))
			return Info.getDisplayString("ImageFooterTxt");
		else if (docType.equalsIgnoreCase("doc"))
			return Info.getDisplayString("ImageFooterWrd");
		else if (docType.equalsIgnoreCase("xls")
				|| docType.equalsIgnoreCase("excel"))
			return Info.getDisplayString("ImageFooterXls");
		else
			return Info.getDisplayString("ImageFooterAny");
	}

	protected String getPreview(XMLHit hit, String query)
			throws NullPointerException, UnsupportedEncodingException {
		String previewurl = hit.getMeta("PreviewURL");

		// Fall back to the display metadata when PreviewURL is missing,
		// then replace spaces with %20
		if (previewurl == null) {
			previewurl = hit.getDispMeta("PreviewURL");
		}

		if (StringUtils.isEmpty(previewurl)) {
			return previewurl;
		} else {
			previewurl = previewurl.replace(" ", "%20");
			return previewurl;
		}
	}

	protected String getPreviewExtension(XMLHit hit)
			throws NullPointerException, UnsupportedEncodingException {
		String previewurl = hit.getMeta("PreviewURL");

		if (previewurl == null) {
			previewurl = hit.getDispMeta("PreviewURL");
		}

		if (StringUtils.isNotEmpty(previewurl)) {
			previewurl = previewurl.replace(" ", "%20");
		}

		// A hit without a PreviewURL (an engine preview) has no extension.
		return StringUtils.isNotEmpty(previewurl) ? FileHelper.getExtension(previewurl) : "";
	}

	protected String getMeta(XMLHit hit, int len)
			throws UnsupportedEncodingException {
		XmlSearchController search = (XmlSearchController) FacesContextHelper
				.getComponent("#{exaSearch}", XmlSearchController.class);
		String[] displayedFields = null;
		Settings prefer = null;
		if (search != null) {
			prefer = search.getPreference();
			if (prefer != null)
				displayedFields = prefer.getDisplayedFieldsList();
		}

		String content = "<table class=\"hit-metas\">";
		content += "<col class=\"hit-meta-key\" />";
		content += "<col class=\"hit-meta-content\" />";
		Set<String> keys = hit.metas.keySet();
		for (String key : keys) {
			if (hit.isDisplayed(key, displayedFields)) {
				String metaClass = getMetaClass(key.toLowerCase());
				String val = "";

				if (key.equalsIgnoreCase("summary"))
					val = getSummaryOnly(getSummaryMetaData(hit));
				else if (key.equalsIgnoreCase("title"))
					continue;
				else
					val = hit.getMeta(key);

				if (StringUtils.isNotEmpty(val)) {
					if (prefer != null)
						prefer.addExportField(key);
					val = HtmlHelper.needLineBreak(val, len)
							? HtmlHelper.getBreakableString(
									isPath(key.toLowerCase()) ? val
											.toLowerCase() : val, len,
									"<br />",
									"<span class=\"text-highlight\">", "</span>")
							: HtmlHelper.getBreakableString(
									isPath(key.toLowerCase()) ? val
											.toLowerCase() : val, BREAKABLE_LEN,
									"<wbr />",
									"<span class=\"text-highlight\">", "</span>");
					content += "<tr><td>" + StringEscapeUtils.escapeHtml(key)
							+ ":" + "</td>" + "<td>"
							+ "<span class=\"" + metaClass + "\">" + val
							+ "</span></td></tr>";
				}
			}
		}
		keys = hit.dispMetas.keySet();
		for (String key : keys) {
			if (hit.isDisplayed(key, displayedFields)) {
				String metaClass = getMetaClass(key.toLowerCase());
				String val = "";
				if (key.equalsIgnoreCase("summary"))
					val = getSummaryOnly(getSummaryMetaData(hit));
				else
					val = hit.getDispMeta(key);
				if (StringUtils.isNotEmpty(val)) {
					if (!key.equalsIgnoreCase("title") && prefer != null)
						prefer.addExportField(key);
					val = HtmlHelper.needLineBreak(val, len)
							? HtmlHelper.getBreakableString(
									isPath(key.toLowerCase()) ? val
											.toLowerCase() : val, len,
									"<br />",
									"<span class=\"text-highlight\">", "</span>")
							: HtmlHelper.getBreakableString(
									isPath(key.toLowerCase()) ? val
											.toLowerCase() : val, BREAKABLE_LEN,
									"<wbr />",
									"<span class=\"text-highlight\">", "</span>");
					content += "<tr><td>" + StringEscapeUtils.escapeHtml(key)
							+ ":" + "</td><td>"
							+ "<span class=\"" + metaClass + "\">" + val
							+ "</span></td></tr>";
				}
			}
		}
		content += "</table>";
		return content;
	}

	private String getSummaryMetaData(XMLHit hit) {
		String summary = null;
		summary = hit.getMeta("summary");
		if (StringUtils.isEmpty(summary))
			summary = hit.getDispMeta("summary");
		return summary;
	}

	protected String getSummary(XMLHit hit) {
		String summary = getSummaryOnly(getSummaryMetaData(hit));
		if (HtmlHelper.needLineBreak(summary, _lineLen))
			return "<div class=\"hit_summary\">"
					+ HtmlHelper.getBreakableString(summary, _lineLen,
							"<br />", "<span class=\"text-highlight\">",
							"</span>") + "</div>";
		else
			return "<div class=\"hit_summary\">"
					+ HtmlHelper.getBreakableString(summary, BREAKABLE_LEN,
							"<wbr />", "<span class=\"text-highlight\">",
							"</span>") + "</div>";
	}

	// GET QUERY PASSAGES
	protected String getSummaryOnly(String summary) {
		if (StringUtils.isEmpty(summary))
			return summary;

		String query = getAttributeString("query");

		query = query.toLowerCase();

		int num_beforematch = Integer
				.parseInt(getAttributeString("num-beforematch"));
		int num_aftermatch = Integer
				.parseInt(getAttributeString("num-aftermatch"));
		int idx = -1;
		String term = query;

		if (StringUtils.isNotEmpty(query) && !query.equals("")) {
			String[] terms = StringUtils.split(query, " ");
			term = StringHelper.truncatReplacementChars(terms[0]);
			if (!term.equalsIgnoreCase("OR") && !term.equalsIgnoreCase("AND"))
				idx = summary.toLowerCase().indexOf(term);
		}

		if (idx == -1) {
			if (summary.length() <= num_beforematch + num_aftermatch
					+ "...".length())
				return summary;
			// If we cannot find the match terms, return the first characters
			// Need to consider whether we need to deal with the Span tags in
			// this case
			return summary.substring(0, num_beforematch + num_aftermatch)
					+ "...";
		}

		int beg_len = "<span class=\"text-highlight\">".length();
		int end_len = "</span>".length();

		// Find the number of beginning characters and determine if we need "..."
		if (num_beforematch != 0 && num_beforematch < idx - 1) {
			int index = idx - 1;
			num_beforematch--; // Start with the space right before the term
			while (num_beforematch > 0 && index >= 0)
				if (summary.charAt(index) == '>')
					if (index - (beg_len - 1) >= 0
							&& summary.substring(index - (beg_len - 1),
									index + 1).equals(
									"<span class=\"text-highlight\">"))
						index -= beg_len; // Skip the "<span>"
					else if (index - (end_len - 1) >= 0
							&& summary.substring(index - (end_len - 1),
									index + 1).equals("</span>"))
						index -= end_len; // Skip the </span>
					else {
						index--;
						num_beforematch--;
					}
				else {
					index--;
					num_beforematch--;
				}

			if (index > 0) {
				summary = "..." + summary.substring(index);
				idx = summary.toLowerCase().indexOf(term);
			}
		} else if (num_beforematch == 0) {
			int index = idx - 1; // We don't want space before the term
			if (index != 0) { // Need to handle the special case when the first
				// word is the term
				if (summary.charAt(index) == '>') { // Could be right after the
					// span
					if (index - (beg_len - 1) >= 0
							&& summary.substring(index - (beg_len - 1),
									index + 1).equals(
									"<span class=\"text-highlight\">"))
						index -= beg_len; // Skip the "<span>"
					if (index - (end_len - 1) >= 0
							&& summary.substring(index - (end_len - 1),
									index + 1).equals("</span>"))
						index -= end_len; // Skip the </span>
				}

				if (index > 0) {
					summary = "..." + summary;
					idx = summary.toLowerCase().indexOf(term);
				}
			}
		}

		idx += term.length(); // Skip the term
		int len = summary.length();

		if (--num_aftermatch != 0 && num_aftermatch < len - idx - 1) {
			int index = idx;
			// Find the number of ending characters and determine if we need "..."
			while (num_aftermatch > 0 && index < len) {
				if (summary.charAt(index) == '<') {
					if (index + beg_len <= len
							&& summary.substring(index, index + beg_len)
									.equals("<span class=\"text-highlight\">"))
						index += beg_len;
					else if (index + end_len <= len
							&& summary.substring(index, index + end_len)
									.equals("</span>"))
						index += end_len;
					else {
						num_aftermatch--;
						index++;
					}
				} else {
					num_aftermatch--;
					index++;
				}
			}

			if (index < len)
				summary = summary.substring(0, index + 1) + "...";
		} else if (num_aftermatch == 0) {
			int index = idx;
			if (index < len) {
				if (summary.charAt(index) == '<') {
					if (index + beg_len <= len
							&& summary.substring(index, index + beg_len)
									.equals("<span class=\"text-highlight\">"))
						index += beg_len;
					if (index + end_len <= len
							&& summary.substring(index, index + end_len)
									.equals("</span>"))
						index += end_len;
				}

				if (index < len)
					summary = summary.substring(0, index + 1) + "...";
			}
		}

		return summary;
	}

	protected String getMetaClass(String key) {
		return "hit-meta-value";
	}

	protected boolean isPath(String key) {
		return (key.indexOf("url") != -1 || key.indexOf("path") != -1);
	}

	/* OPEN PRIVATE METHODS */

	private String getURL(XMLHit hit) throws UnsupportedEncodingException {
		String docUrl = hit.getMeta(getURLMetaName());
		if (docUrl != null) {
			return "<div class=\"docurl\">"
					+ StringEscapeUtils.escapeHtml(URLDecoder.decode(docUrl,
							"UTF-8")) + "</div>";
		} else {
			return "";
		}
	}

	public boolean exists(String key, Category[] cats) {
		if (cats == null)
			return false;
		for (Category cat : cats)
			if (cat != null && cat.getName().equals(key))
				return true;
		return false;
	}
}
