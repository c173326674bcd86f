/*
 * Metadata document backed by a HashMap whose values are either a single object or a List once a
 * key is added more than once. addMeta builds those lists, the getters flatten them, and
 * applyFieldMappings copies source fields into destination fields by merging values into shared
 * lists. toXML walks the same map and writes one meta element per value. Key order in every walk
 * follows HashMap iteration, so it is not stable.
 */
package com.melralix.connector.domain;

import com.rendafen.util.CalendarHelper;
import com.rendafen.util.xml.XmlHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 인덱서 문서
 */
public class IndexDocumentBase implements IndexDocument
{
	public static final String META_ID = "id";
	public static final String META_ACTION = "action";
	public static final String META_TITLE = "title";
	public static final String META_FILE_SIZE = "file_size";
	public static final String META_FILE_EXTENSION = "file_extension";
	public static final String META_PATH = "path";
	public static final String META_CONTENT = "content";
	public static final String META_MIMETYPE = "mimetype";
	public static final String META_DATASOURCE = "datasource";
	public static final String META_FEEDTYPE = "feedtype";
	public static final String META_URL = "url";
	public static final String META_DISPLAY_URL = "displayurl";
	public static final String META_STATUS_NOTIFIED = "statusnotified";
	public static final String META_HASH = "hash";
	public static final String META_METADATA_XML = "metadata_xml";
	public static final String META_FILENAME = "melralix:filename";
	public static final String XML_TAG_MATADATAFILE = "MetadataFile";
	public static final String XML_TAG_DOC = "doc";
	public static final String XML_TAG_META = "meta";
	public static final String XML_TAG_DOCUMENT = "Document";
	public static final String XML_TAG_ID = "id";
	/**
	 * A List value always means multiple values. A stored single value that is itself a List is
	 * indistinguishable from a multi-value entry.
	 */
	private Map<String, Object> _metaData = new HashMap<String, Object>();

	public Map<String, Object> getMetaData()
	{
		return _metaData;
	}

	public Set<String> getMetaKeys()
	{
		return this._metaData != null ? this._metaData.keySet() : null;
	}

	/**
	 * First value stores as-is; the second wraps both in a new list, [old, new]; later values
	 * append to that list. Duplicates are kept.
	 */
	public void addMeta(String key, Object val)
	{
		Object curVal = this._metaData.get(key);
		if (curVal != null)
		{
			List<Object> lst = null;
			if ((curVal instanceof List))
			{
				lst = (List) curVal;
			}
			else
			{
				lst = new ArrayList<Object>();
				_metaData.put(key, lst);
				lst.add(curVal);
			}
			lst.add(val);
		}
		else
		{
			_metaData.put(key, val);
		}
	}

	public boolean containsKey(String key)
	{
		return this._metaData != null ? this._metaData.containsKey(key) : false;
	}

	public Object getMetaValue(String key)
	{
		return this._metaData != null ? this._metaData.get(key) : null;
	}

	/**
	 * Returns null for a missing key, otherwise a fresh array; a single value becomes a
	 * one-element array.
	 */
	public Object[] getMetaValueAsArray(String key)
	{
		Object val = getMetaValue(key);
		if (val == null)
			return null;
		if ((val instanceof List))
		{
			List<Object> lst = (List) val;
			return lst.toArray(new Object[lst.size()]);
		}
		return new Object[] { val };
	}

	/**
	 * Flattens the values of all given keys into one list, in key order, dropping duplicates by
	 * equals.
	 */
	public List<Object> getMetaValueList(List<String> keys)
	{
		List<Object> lst = new ArrayList<Object>();

		for (String key : keys)
		{
			Object val = getMetaValue(key);
			if (val != null)
			{
				if ((val instanceof List))
				{
					List<Object> metaValues = (List) val;
					for (Object metaValue : metaValues)
					{
						if (!lst.contains(metaValue))
							lst.add(metaValue);
					}
				}
				else if (!lst.contains(val))
				{
					lst.add(val);
				}
			}
		}

		// null rather than an empty list lets applyFieldMappings treat "no destination values" the
		// same as a missing key.
		return lst.isEmpty() ? null : lst;
	}

	/**
	 * Maps source key to either a String destination or a List of destination keys. A mapping is
	 * skipped when all its destinations already exist, so existing fields are never overwritten.
	 */
	public void applyFieldMappings(Map<String, Object> fieldMappings)
	{
		if (_metaData == null)
			return;
		Set<String> tempSources = fieldMappings.keySet();
		List<String> sources = new ArrayList<String>();
		for (String source : tempSources)
		{
			Object dest = fieldMappings.get(source);
			boolean existed = true;
			if ((dest instanceof String))
			{
				if (!_metaData.containsKey((String) dest))
					existed = false;
			}
			else
			{
				// The mapping counts as existing only if every destination field is present
				List<String> lst = (List) dest;
				for (String temp : lst)
				{
					if (!_metaData.containsKey(temp))
					{
						existed = false;

						break;
					}
				}
			}
			if (!existed)
				sources.add(source);
		}

		// Tracks destination keys written in this call, so a source that is also another mapping's
		// destination survives the cleanup below.
		Set<String> written = new HashSet<String>();
		for (String source : sources)
		{
			Object dest = fieldMappings.get(source);
			Object srcMetaVal = _metaData.get(source);
			if (srcMetaVal != null)
			{
				// Chained mappings a→b and b→c, processed in that order: b first receives a's
				// value, then b is removed from written. Its merged value moves on to c, and the
				// cleanup drops both a and b.
				written.remove(source);
				// Merging mutates the source list in place when the source already holds a List,
				// so the source entry changes too.
				Object destMetaVal = (dest instanceof String) ? _metaData.get(dest.toString()) : getMetaValueList((List) dest);

				if (destMetaVal != null)
					srcMetaVal = mergeMetaData(srcMetaVal, destMetaVal);
				if ((dest instanceof String))
				{
					_metaData.put(dest.toString(), srcMetaVal);
					written.add(dest.toString());
				}
				else if ((dest instanceof List))
				{
					List<String> fields = (List) dest;
					// Every listed destination field receives the same value object, so a List
					// value is shared among those fields.
					for (String field : fields)
						_metaData.put(field, srcMetaVal);
					written.addAll(fields);
				}
			}
		}
		// Sources whose value was copied, or that were null, are removed unless they were
		// themselves written as a destination. Sources of skipped mappings stay untouched.
		for (String source : sources)
			if (_metaData.containsKey(source) && !written.contains(source))
				_metaData.remove(source);
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(XmlHelper.constructXMLTag("MetadataFile", false));
		sb.append(XmlHelper.constructXMLTag("doc", false));
		Set<String> metaKeys = getMetaKeys();
		if (metaKeys != null)
		{
			for (String metaKey : metaKeys)
			{
				Object[] metaValues = getMetaValueAsArray(metaKey);
				if (metaValues != null)
				{
					for (Object metaValue : metaValues)
					{
						// Dates are formatted to a UTC-style ISO pattern. Any other value uses
						// toString, which fails on a null entry.
						String val = (metaValue instanceof Date) ? CalendarHelper.getAsString((Date) metaValue, "yyyy-MM-dd'T'HH:mm:ss'Z'") : metaValue.toString();

						// The key is escaped before it goes into the name attribute, and the value
						// is escaped below. Each value of a multi-value key becomes its own meta
						// element with the same name.
						sb.append(XmlHelper.constructXMLTag("meta name = \"" + StringEscapeUtils.escapeXml(metaKey) + "\"", false));
						sb.append(StringEscapeUtils.escapeXml(val));
						sb.append(XmlHelper.constructXMLTag("meta", true));
					}
				}
			}
		}
		sb.append(XmlHelper.constructXMLTag("doc", true));
		sb.append(XmlHelper.constructXMLTag("MetadataFile", true));
		return sb.toString();
	}

	/**
	 * Adds metaVal2's items to metaVal1's list, skipping items already present. A non-List
	 * metaVal2 is appended without that duplicate check, and a List metaVal1 is modified and
	 * returned as the same object.
	 */
	private Object mergeMetaData(Object metaVal1, Object metaVal2)
	{
		List<Object> lst1 = null;
		if ((metaVal1 instanceof List))
		{
			lst1 = (List) metaVal1;
		}
		else
		{
			lst1 = new ArrayList<Object>();
			lst1.add(metaVal1);
		}
		if ((metaVal2 instanceof List))
		{
			List<Object> lst2 = (List) metaVal2;
			for (Object item : lst2)
			{
				if (lst1.contains(item))
					continue;
				lst1.add(item);
			}
		}
		else
		{
			lst1.add(metaVal2);
		}
		return lst1;
	}
}
