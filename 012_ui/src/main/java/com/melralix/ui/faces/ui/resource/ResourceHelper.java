/*
 * Builds resource URLs and server paths, resolves the request's ResourceHolder, and maps file
 * extensions to MIME types. The versioned prefix added by getResourceURL for streamed resources is
 * the same one ResourceServlet strips off again. The extension map is static and shared by every
 * caller, so addMimeType changes what getMimeType returns everywhere.
 */
package com.melralix.ui.faces.ui.resource;

import com.melralix.ui.util.FacesContextHelper;

import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public class ResourceHelper {
	public static final String VF_VERSION_INFO = "/0.1.0";

	public static final String RESOURCE_FOLDER = "/melralix";

	public static final String VDR_RESOURCE_PATTERN = "/vfRes";

	/**
	 * Streamed URLs carry this prefix; ResourceServlet skips exactly its length after finding
	 * VDR_RESOURCE_PATTERN.
	 */
	public static final String VDR_RESOURCE_VERSION_PATTERN = VDR_RESOURCE_PATTERN
			+ VF_VERSION_INFO;

	/**
	 * An expression that FacesContextHelper resolves to the request's holder.
	 */
	public static final String VDR_RESOURCE_HOLDER = "#{vfResHolder}";

	public static final String FILE_TYPE_CSS = "css";

	public static final String FILE_TYPE_JS = "js";

	public static final String FILE_TYPE_JPG = "jpg";

	public static final String FILE_TYPE_JPEG = "jpeg";

	public static final String FILE_TYPE_PNG = "png";

	public static final String FILE_TYPE_GIF = "gif";

	public static final String FILE_TYPE_SWF = "swf";

	public static final String MIME_TYPE_CSS = "text/css";

	public static final String MIME_TYPE_JS = "text/javascript";

	public static final String MIME_TYPE_JPG = "image/jpg";

	public static final String MIME_TYPE_JPEG = "image/jpeg";

	public static final String MIME_TYPE_PNG = "image/png";

	public static final String MIME_TYPE_GIF = "image/gif";

	public static final String MIME_TYPE_SWF = "application/x-shockwave-flash";

	/**
	 * Keys are lower-case extensions without a dot, and lookup is case-sensitive, so "CSS" is not
	 * found.
	 */
	private static Map<String, String> _mimeTypes = null;

	static {
		_mimeTypes = new HashMap<String, String>();
		_mimeTypes.put(FILE_TYPE_CSS, MIME_TYPE_CSS);
		_mimeTypes.put(FILE_TYPE_JS, MIME_TYPE_JS);
		_mimeTypes.put(FILE_TYPE_JPG, MIME_TYPE_JPG);
		_mimeTypes.put(FILE_TYPE_JPEG, MIME_TYPE_JPEG);
		_mimeTypes.put(FILE_TYPE_PNG, MIME_TYPE_PNG);
		_mimeTypes.put(FILE_TYPE_GIF, MIME_TYPE_GIF);
		_mimeTypes.put(FILE_TYPE_SWF, MIME_TYPE_SWF);
	}

	public static String getRequestServerPath(HttpServletRequest req) {
		int port = req.getServerPort();

		return req.getScheme()
				+ "://"
				+ req.getServerName()
				+ (port != 80 ? (":" + String.valueOf(port)) : "")
				+ req.getContextPath();
	}

	public static ResourceHolder getResourceHolder(FacesContext context) {
		return (ResourceHolder) FacesContextHelper.getComponent(context,
				VDR_RESOURCE_HOLDER, ResourceHolder.class);
	}

	public static ResourceHolder getResourceHolder() {
		return getResourceHolder(FacesContextHelper.getFacesContext());
	}

	public static String getResourceURL(FacesContext context, String resource, boolean streamed) {
		// With context /app and resource /x.gif, this gives "/app/x.gif" when unstreamed, and when
		// streamed it gives "/app" + VDR_RESOURCE_VERSION_PATTERN + "/x.gif".
		return FacesContextHelper.getRequestContextPath(context)
				+ (streamed ? VDR_RESOURCE_VERSION_PATTERN : "") + resource;
	}

	/**
	 * Replaces any existing mapping for the same extension.
	 */
	public static void addMimeType(String type, String mimeType) {
		_mimeTypes.put(type, mimeType);
	}

	public static String getMimeType(String extension) {
		// Unknown extensions yield an empty string rather than null.
		return _mimeTypes.containsKey(extension) ? _mimeTypes
				.get(extension) : "";
	}
}
