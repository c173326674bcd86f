/*
 * Builds a new document from an input document. It derives title, file extension and path from the
 * URL meta, then copies every other key except those in a fixed skip set. Keys in the skip set are
 * exactly those that are derived or dropped, so input values never merge with the derived ones
 * into a multi-value list. init does nothing, so the filter needs no configuration.
 */
package com.melralix.connector.filter;

import com.melralix.common.conf.FilterConfig;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.connector.domain.IndexDocument;
import com.melralix.connector.domain.IndexDocumentBase;
import com.rendafen.util.io.FileHelper;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class FileFilterBase implements Filter
{
	/**
	 * Filled once by the static block at class load; it holds title, file_extension and path,
	 * which are derived below, plus feedtype and displayurl, which are dropped.
	 */
	private static final Set<String> _metaSkipSet = new HashSet<String>();

	public void init(FilterConfig filterConfig, SourceConfiguration dsConfig)
	{
	}

	public IndexDocument filterDocument(IndexDocument doc)
	{
		// The input document is never changed; all output goes to this new instance.
		IndexDocument filteredDoc = new IndexDocumentBase();

		// The URL must be a single String value; a multi-value list here would throw
		// ClassCastException.
		String filename = (String) doc.getMetaValue(IndexDocumentBase.META_URL);
		if (StringUtils.isNotEmpty(filename))
		{
			// Add file title
			String title = FileHelper.getFileName(filename);
			if (StringUtils.isNotEmpty(title))
			{
				filteredDoc.addMeta(IndexDocumentBase.META_TITLE, title);
			}

			String ext = FileHelper.getExtension(filename);
			if (StringUtils.isNotEmpty(ext))
			{
				filteredDoc.addMeta(IndexDocumentBase.META_FILE_EXTENSION, ext);
			}

			String path = FileHelper.getRelativePath(filename, null);
			if (StringUtils.isNotEmpty(path))
			{
				filteredDoc.addMeta(IndexDocumentBase.META_PATH, path);
			}
		}

		Set<String> metaKeys = doc.getMetaKeys();
		if (metaKeys != null)
		{
			for (String metaKey : metaKeys)
			{
				if (_metaSkipSet.contains(metaKey))
					continue;
				// The whole stored value is copied, so a List value ends up shared between the
				// input and output documents rather than copied item by item.
				Object metaValue = doc.getMetaValue(metaKey);
				if (metaValue != null)
				{
					filteredDoc.addMeta(metaKey, metaValue);
				}
			}
		}
		return filteredDoc;
	}

	static
	{
		_metaSkipSet.add("title");
		_metaSkipSet.add("file_extension");
		_metaSkipSet.add("path");
		_metaSkipSet.add("feedtype");
		_metaSkipSet.add("displayurl");
	}
}
