/*
 * Keeps the selected search hit and builds the HTML shown for it in a UIOutput. Setting the hit
 * calls updatePreview with its trimmed preview URL. Media-service URLs go to processMediaPreview,
 * which embeds a viewer object for the "dwf" type and otherwise fetches the content over HTTP. Any
 * other URL only ever gets a message: not found, malformed, or unknown format.
 */
package com.melralix.ui.control;

import com.melralix.ui.service.http.HttpHelper;
import com.melralix.ui.service.http.HttpRequestServiceBase;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.URLHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.HitView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;

import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class PreviewController extends BaseController {

	// VARIABLES -----------------------------------------------------------------------------

	private static final long serialVersionUID = -7227124735899274786L;
	private HitView _viewItem = null;
	/**
	 * Transient, so it is not serialized; updatePreview creates one when it is null.
	 */
	private transient UIOutput _docPreview;

	// GETTERS -------------------------------------------------------------------------------

	public UIOutput getDocPreview() {
		return _docPreview;
	}

	public void setDocPreview(UIOutput docPreview) {
		_docPreview = docPreview;
	}

	/**
	 * Returns an empty string, never null, when there is no item or no preview, so updatePreview
	 * always gets a string it can search.
	 */
	public String getPreviewUrl() {
		String previewUrl = null;
		if (_viewItem == null) {
			return "";
		}
		previewUrl = _viewItem.getPreview();
		if (StringUtils.isNotEmpty(previewUrl)) {
			return previewUrl.trim();
		}
		return "";
	}

	private String getPreviewType() {
		String previewType = null;
		if (_viewItem == null) {
			return "";
		}
		previewType = _viewItem.getType();
		if (StringUtils.isNotEmpty(previewType)) {
			return previewType.trim();
		}
		return "";
	}

	public String getTitle() {
		String title = null;
		if (_viewItem == null) {
			return "";
		}
		title = _viewItem.getTitle();
		if (StringUtils.isNotEmpty(title)) {
			return title.toUpperCase().trim();
		}
		return "";
	}

	public HitView getViewItem() {
		return _viewItem;
	}

	/**
	 * @param viewItem the viewItem to set
	 */
	public void setViewItem(HitView viewItem) {
		_viewItem = viewItem;
		// The item must be stored first because getPreviewUrl and, later, getPreviewType read
		// _viewItem.
		updatePreview(getPreviewUrl());
	}

	// PUBLIC METHODS ------------------------------------------------------------------------

	protected void updatePreview(String previewUrl) {
		if (_docPreview == null) {
			_docPreview = new UIOutput();
		}
		// Cleared first so the previous item's preview is not left showing.
		_docPreview.setValue("");
		// check for the media service
		if (previewUrl.indexOf("/mediaservlet/getpreview?") != -1) {
			processMediaPreview(previewUrl);
		}
		else {
			try {
				if (!URLHelper.exists(previewUrl)) {
					// The URL is HTML-escaped because this value is rendered as markup.
					_docPreview.setValue(MessageFormat.format(Info.getDisplayString("ErrorURLNotFound"),
							StringEscapeUtils.escapeHtml(previewUrl)));
					return;
				}
			}
			catch (MalformedURLException ex) {
				_docPreview.setValue(MessageFormat.format(Info.getDisplayString("ErrorURLMalformed"),
						StringEscapeUtils.escapeHtml(previewUrl)));
				return;
			}
			// A URL that exists but is not a media-service link still ends here, so its content is
			// never shown.
			_docPreview.setValue(Info.getDisplayString("ErrorFormatUnknown"));
		}
	}

	// PRIVATE METHODS -----------------------------------------------------------------------

	/**
	 * Handle the format determination when getting data from the media service
	 * @param previewUrl URL of the item to be displayed
	 */
	protected void processMediaPreview(String previewUrl) {
		String previewType = getPreviewType();
		// The match is exact and case-sensitive after trimming, so "DWF" takes the HTTP branch.
		if (previewType.equals("dwf")) {
			_docPreview.setValue("<OBJECT CLASSID=\"CLSID:A662DA7E-CCB7-4743-B71A-D817F6D575DF\"" +
			" CODEBASE=\"http://www.autodesk.com/global/dwfviewer/installer/DwfViewerSetup.cab#version=7,0,0,928\"" +
			" width=\"510px\" height=\"480px\"> " +
			"<param name=\"Src\" value=\"" + StringEscapeUtils.escapeHtml(previewUrl) + "&nodownload\">" +
			"</OBJECT>");
		}
		else {
			_docPreview.setValue(processHttpRequest(previewUrl));
		}
	}

	private String processHttpRequest(String url) {
		HttpRequestServiceBase service = new HttpRequestServiceBase();
		service.setLinkAddress(url);
		service.setMethod("GET");
		try {
			String response = service.request();
			// a numeric response is an http status code
			if (StringUtils.isNumeric(response)) {
				return HttpHelper.getLocaleErrorMessage(Integer.parseInt(response), StringEscapeUtils.escapeHtml(url));
			}
			return response;
		}
		catch (IOException ex) {
			// The IOException is logged and replaced by a display message, so the preview shows
			// text instead of the error going up to the caller.
			Logger.reportError(FacesContext.getCurrentInstance(), "ErrorAccessMediaService", ex);
			return Info.getDisplayString("ErrorAccessMediaService");
		}
	}
}
