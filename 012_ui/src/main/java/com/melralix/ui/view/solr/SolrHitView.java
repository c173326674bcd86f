/*
 * Renders one Solr search hit for the result page. Preview, preview-extension, thumbnail and
 * download URLs are all built from the hit's "id" meta. Titles are truncated and then highlighted.
 * Metadata and summaries go through the same steps: highlight, trim around the first highlight
 * span with getSummaryOnly, insert break tags with HtmlHelper.getBreakableString, then escape.
 * escape restores only the wbr, br and highlight-span tags. getMeta also registers each displayed
 * field other than the title as an export field on the search controller's Settings, so rendering
 * changes that shared object.
 */
package com.melralix.ui.view.solr;

import com.melralix.ui.control.xml.XmlSearchController;
import com.melralix.ui.domain.PreferenceType;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.faces.ui.util.HrefBase;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.PathHelper;
import com.melralix.ui.util.StringHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.HitView;
import com.melralix.ui.view.HtmlHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SolrHitView 
extends HitView 
{

	public SolrHitView(int id, XMLHit hit, Map<String, Object> attrs, HrefBase href) {
		super(id, hit, attrs, href);
	}

	@Override
	protected String getPreview(XMLHit hit, String query) throws NullPointerException, UnsupportedEncodingException {
		
		// A hit without an "id" display meta gets no preview. The error is reported with the
		// title, if there is one, and null is returned.
		String objectId = hit.getDispMeta("id");
		if (StringUtils.isEmpty(objectId)) {
			String title = hit.getMeta("title");
			String msg = MessageFormat.format(Info.getDisplayString("ErrorNullPointer"), 
					"objectId" + (StringUtils.isNotEmpty(title) ? " of " + title : ""));
			Logger.reportError(FacesContextHelper.getFacesContext(), msg, true);
			return null;
		}

		String serverPath = FacesContextHelper.getRequestServerPath();
		serverPath = serverPath != null ? serverPath : "";
		String searchPathVal = PreferenceType.getEnumManager().getInstanceByCode("searchUrl").getDescription();

		// Example: server path "/app", searchUrl "s" and id "a b" give
		// "/app/preprocess/preview?searchUrl=s&url=/app/mediaservlet/getpreview?objectId=a+b".
		// Only the searchUrl value and the id are URL-encoded.
		String previewUrl = (!StringUtils.isEmpty(serverPath) ? serverPath : "") + "/preprocess/preview?";
		previewUrl += "searchUrl=" + (StringUtils.isNotEmpty(searchPathVal) ? URLEncoder.encode(searchPathVal, "UTF-8") : "");
		previewUrl += "&url=" + serverPath + "/mediaservlet/getpreview?";
		previewUrl += "objectId=" + URLEncoder.encode(objectId, "UTF-8");

		return previewUrl;
	}

	@Override
	protected String getPreviewExtension(XMLHit hit) throws NullPointerException, UnsupportedEncodingException {
		
		String objectId = hit.getDispMeta("id");
		if (StringUtils.isEmpty(objectId)) {
			String title = hit.getMeta("title");
			String msg = MessageFormat.format(Info.getDisplayString("ErrorNullPointer"), 
					"objectId" + (StringUtils.isNotEmpty(title) ? " of " + title : ""));
			Logger.reportError(FacesContextHelper.getFacesContext(), msg, true);
			return null;
		}

		String encodedObjId = URLEncoder.encode(objectId, "UTF-8"); 
				
		String serverPath = FacesContextHelper.getRequestServerPath();
		serverPath = serverPath != null ? serverPath : "";

		// The result is relative to the request server path, or starts at "/mediaservlet" when
		// that path is null.
		String previewExtUrl = serverPath + "/mediaservlet/getpreviewextension?";
		previewExtUrl += "objectId=" + encodedObjId;

		return previewExtUrl;
	}

	@Override
	public String getDocURL() {
		// Returns "" when the current row has no id. Otherwise reFormatURL reduces and URL-encodes
		// the id, which becomes the url parameter of the download endpoint.
		XMLHit hit = getCurrentRowObject();
		String objectId = hit.getDispMeta("id");		
		if (StringUtils.isNotEmpty(objectId)) 
		{
			String url = reFormatURL(objectId);
			return FacesContextHelper.getRequestServerPath() + "/preprocess/download?url=" + url;
		}
		return "";
	}

	/**
	 * Follows the same null-id handling as getPreview but names "uri" in the error. The result is
	 * the bare getpreview URL, without the preprocess wrapper.
	 */
	protected String getMediaInfo(XMLHit hit, String objectId) throws UnsupportedEncodingException {
		if (StringUtils.isEmpty(objectId)) {
			String title = hit.getMeta("title");
			String msg = MessageFormat.format(Info.getDisplayString("ErrorNullPointer"), 
					"uri" + (StringUtils.isNotEmpty(title) ? " of " + title : ""));
			Logger.reportError(FacesContextHelper.getFacesContext(), msg, true);
			return null;
		}

		String serverPath = FacesContextHelper.getRequestServerPath();
		String previewurl = (serverPath != null ? serverPath : "") + "/mediaservlet/getpreview?";
		previewurl += "objectId=" + URLEncoder.encode(objectId, "UTF-8");
		return previewurl;
	}

	@Override 
	protected String reFormatURL(String url) 
	{
		try {
			// The value is decoded first so that an encoded "docid=" is found. Example:
			// "a%3Fdocid%3Dp" becomes "a?docid=p" and is cut to "p" before the start-path check,
			// then re-encoded.
			url = URLDecoder.decode(url, "UTF-8");

			int idx;
			if (((idx = url.indexOf("docid=")) != -1))
			{
				url = url.substring(idx + "docid=".length());
				idx = PathHelper.getStartPathIndex(url, false);
				if (idx != -1)
					url = url.substring(idx);
			}
			url = URLEncoder.encode(url, "UTF-8");

			return url;

		} catch (UnsupportedEncodingException ex) { return ""; }
	}

	@Override
	public String getTitle() 
	{
		try 
		{
			String title = getCorrectedTitle();
			// Truncation happens before highlighting so that the markup highlight adds is not cut.
			// A 45-character title becomes its first 40 characters plus "...".
			if (title.length() > 40)
				title = title.substring(0, 40) + "...";

			title = HtmlHelper.highlight(title, getAttributeString("query"), "title");
			return title;		
		} catch (UnsupportedEncodingException ex) { return ex.getMessage(); }
	}

	@Override
	public String getTabularTitle() 
	{
		try 
		{
			String title = getCorrectedTitle();
			// Uses the same steps as getTitle with a 17-character limit for the tabular layout.
			if (title.length() > 17)
				title = title.substring(0, 17) + "...";

			title = HtmlHelper.highlight(title, getAttributeString("query"), "title");
			return title;		
		} catch (UnsupportedEncodingException ex) { return ex.getMessage(); }
	}

	@Override
	protected String getShortTitle(int nums) throws UnsupportedEncodingException 
	{
		try 
		{
			String title = getCorrectedTitle();
			// Uses the same steps as getTitle, with the caller choosing the limit.
			if (title.length() > nums)
				title = title.substring(0, nums) + "...";

			title = HtmlHelper.highlight(title, getAttributeString("query"), "title");
			return title;		
		} catch (UnsupportedEncodingException ex) { return ex.getMessage(); }
	}

	@Override 
	protected String getMeta(XMLHit hit, int len) throws UnsupportedEncodingException 
	{
		// A hit with no display metas produces "" rather than an empty table.
		Set<String> keys = hit.dispMetas.keySet();
		if (keys != null && !keys.isEmpty())
		{
			XmlSearchController search = (XmlSearchController) FacesContextHelper.getComponent("#{exaSearch}", XmlSearchController.class);
			String displayedFields[] = null;
			Settings prefer = null;
			if (search != null) {
				prefer = search.getPreference();
				if (prefer != null)
					displayedFields = prefer.getDisplayedFieldsList();
			}

			StringBuilder content = new StringBuilder();
			content.append("<table class=\"hit-metas\">");
			content.append("<col class=\"hit-meta-key\" />");
			content.append("<col class=\"hit-meta-content\" />");

			String[] arrKeys = keys.toArray(new String[keys.size()]);
			// Rows follow the order of the preference's displayed fields, not the hit's keys.
			// Without a controller or preference the table is empty, and a null entry ends the
			// loop.
			for (String key : displayedFields != null ? displayedFields : new String[0]) 
			{
				if (key == null) break;
				if (hit.isMakeupField(key)) continue; // these are "pseudo-fields", not actual
				String metaClass = getMetaClass(key.toLowerCase());
				String val = "";

				// The summary is only trimmed here, while other fields are highlighted first.
				// "content" is highlighted and then trimmed.
				if (key.equalsIgnoreCase("summary"))
				{
					val = hit.getDispMeta("summary");
					val = getSummaryOnly(val);
				}
				else 
				{
					val = hit.getDispMeta(key);
					val = HtmlHelper.highlight(val, getAttributeString("query"), key);
					if (key.equalsIgnoreCase("content"))
						val = getSummaryOnly(val);
				}

				// Only fields the hit actually has get a row. prefer is non-null here because
				// displayedFields can only come from it.
				if (StringHelper.exists(key, arrKeys)) {
					if (!key.equalsIgnoreCase("title"))
						prefer.addExportField(key);
					
					if (key.equals("XRef")) {
						if (val.length() > len) {
							// Keeps the total at len. For example, with len 20 a 25-character XRef
							// becomes 17 characters plus "...".
							val = val.substring(0, len - 3) + "...";
						}
					}
					else {
						// Values that need a break get "<br />" every len characters. Others get
						// "<wbr />" at BREAKABLE_LEN. Path fields are lower-cased first.
						val = HtmlHelper.needLineBreak(val, len) ? 
							HtmlHelper.getBreakableString(isPath(key.toLowerCase()) ? val.toLowerCase() : val, 
											len, "<br />", "<span class=\"text-highlight\">", "</span>") :
							HtmlHelper.getBreakableString(isPath(key.toLowerCase()) ? val.toLowerCase() : val, 
											BREAKABLE_LEN, "<wbr />", "<span class=\"text-highlight\">", "</span>");
					}
									
					val = escape(val, hit.getDispMeta("file_extension"));
					content.append("<tr><td><span class=\"hit-meta-name\">").append(key).
						append(":</span></td><td><span class=\"").append(metaClass).append("\">").
						append(StringUtils.isNotEmpty(val) ? val : "").
						append("</span></td></tr>");
				}
			}

			content.append("</table>");
			return (content.toString());
		}
		return("");
	}
	
	// html or xml
	private String escape(String val, String ext) {
		if (!StringUtils.isEmpty(val)) {
			// A missing extension or one containing "htm" uses HTML escaping, and anything else
			// uses XML escaping. Both turn '"' into "&quot;", so the span pattern below matches in
			// either case.
			if (StringUtils.isEmpty(ext) || ext.toLowerCase().indexOf("htm") != -1) {
				val = StringEscapeUtils.escapeHtml(val);
			}	
			else {
				val = StringEscapeUtils.escapeXml(val);
			}
			
			// These replacements undo escaping only for the break and highlight tags inserted
			// earlier, so they render while the rest of the text stays escaped.
			val = val.replaceAll("&lt;wbr /&gt;", "<wbr />");
			val = val.replaceAll("&lt;br /&gt;", "<br />");
			val = val.replaceAll("&lt;span class=&quot;text-highlight&quot;&gt;", "<span class=\"text-highlight\">");
			val = val.replaceAll("&lt;/span&gt;", "</span>");
			return val;

		} else 
			return "";
	}

	@Override
	protected String getSummary(XMLHit hit) 
	{		
		String summary = hit.getDispMeta("summary");		
		summary = getSummaryOnly(summary);
		String ext = hit.getDispMeta("file_extension");
		
		// Follows the same break rule as getMeta, with _lineLen as the line length. The escaped
		// result is wrapped in a hit_summary div.
		if (HtmlHelper.needLineBreak(summary, _lineLen))
			return("<div class=\"hit_summary\">" + escape(HtmlHelper.getBreakableString(summary, _lineLen, "<br />", 
					"<span class=\"text-highlight\">", "</span>"), ext) + "</div>");			
		else
			return("<div class=\"hit_summary\">" + escape(HtmlHelper.getBreakableString(summary, BREAKABLE_LEN, "<wbr />", 
					"<span class=\"text-highlight\">", "</span>"), ext) + "</div>");
	}

	@Override
	protected String getThumbnailUrl(XMLHit hit) throws MalformedURLException, UnsupportedEncodingException {
		String thumbnailurl = super.getThumbnailUrl(hit);
		if (StringUtils.isNotEmpty(thumbnailurl))
			return thumbnailurl;
		
		// The "id" meta is preferred, with the display meta as a fallback. Without either, the
		// default thumbnail icon string is returned. This URL, unlike the preview URLs, has no
		// server-path prefix.
		String objectId = hit.getMeta("id");
		if (StringUtils.isEmpty(objectId))
			objectId = hit.getDispMeta("id");
		if (StringUtils.isEmpty(objectId))
			return Info.getDisplayString("IconThumbnailDefault");
		
		thumbnailurl = "/mediaservlet/getthumbnail?";
		thumbnailurl += "objectId=" + URLEncoder.encode(objectId, "UTF-8");
	
		if (StringUtils.isNotEmpty(thumbnailurl))
			thumbnailurl = thumbnailurl.replace(" ", "%20");
		return thumbnailurl;
	}
	
	@Override
	protected String getSummaryOnly(String summary) {
		if (StringUtils.isEmpty(summary))
			return summary;
		
		// Both attributes must be numeric, since parseInt throws NumberFormatException on null or
		// non-numeric text.
		int numBeforeMatch = Integer.parseInt(getAttributeString("num-beforematch"));
		int numAfterMatch = Integer.parseInt(getAttributeString("num-aftermatch"));
		
		int idx = summary.indexOf("<span class=\"text-highlight\">");
		if (idx == -1) {
			// With no highlight the summary is cut to before+after characters. Example: with 10
			// and 20, a 33-character summary is kept, and a 40-character one becomes 30 characters
			// plus "...".
			if (summary.length() <= numBeforeMatch + numAfterMatch + "...".length())
				return summary;
			else
				return summary.substring(0, numBeforeMatch + numAfterMatch) + "...";
		}
			
		// Keeps numBeforeMatch characters before the first highlight. With 5 and the span at 12,
		// the result is "..." followed by the summary from 7. A value of 0 cuts at the span
		// itself, and a value at or above idx keeps the start.
		if (numBeforeMatch != 0 && numBeforeMatch < idx)
			summary = "..." + summary.substring(idx - numBeforeMatch);
		else if (numBeforeMatch == 0)
			summary = (idx != 0 ? "..." : "") + summary.substring(idx);
		
		idx = summary.indexOf("</span>");
		int len = summary.length();
		int beg_len = "<span class=\"text-highlight\">".length();
		int end_len = "</span>".length();
		// Walks forward from the end of the first "</span>" and counts numAfterMatch characters,
		// skipping later highlight tags without counting them. Example: 3 with "abcdef" after the
		// span keeps "abc" plus "...".
		if (numAfterMatch != 0 && numAfterMatch < len - idx - "</span>".length()) {
			int index = idx + "</span>".length() - 1;			
			while (numAfterMatch > 0) {
				if (index + 1 >= len)
					break;

				index++;
				if (summary.charAt(index) == '<') {
					if (index + beg_len <= len && summary.substring(index, index+beg_len).equals("<span class=\"text-highlight\">")) {
						index += beg_len - 1;
						continue;
					}
					
					if (index + end_len <= len && summary.substring(index, index + end_len).equals("</span>")) {
						index += end_len - 1;
						continue;
					}
				}
				numAfterMatch--;
			}
			
			if (index < len)
				summary = summary.substring(0, index + 1) + "...";
		}
		else if (numAfterMatch == 0) {
			// Zero means cutting right after the first highlight, with "..." only when text
			// follows.
			summary = summary.substring(0, idx + "</span>".length()) + (idx + "</span>".length() < len ? "..." : "");
		}
		
		return summary;
	}

}
