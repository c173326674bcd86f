/*
 * Represents one search result. It holds a map of multi-valued meta fields, a map of display metas
 * that hold either string arrays or accumulated text, and a map of category arrays, plus id, type,
 * source and security settings. Meta names are standardized as they are added, and getAttributes
 * merges common metas with all display metas into Attribute objects. Subclasses decide which keys
 * are common attributes and supply file names and security tokens. clear() empties the metas, the
 * display metas and the categories.
 */
package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.Attribute;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.ObjectArray;
import com.melralix.ui.domain.OperType;
import com.melralix.ui.domain.StringArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jdom.JDOMException;
import org.w3c.tools.codec.Base64FormatException;

public abstract class XMLHit implements Serializable
{
	private static final long serialVersionUID = 3272598201670409418L;


	public XMLHit(String ver)
			throws JDOMException
			{
		// Only the version is set here; the maps keep their field-initialised state.
		this.ver = ver;
	}

	protected void clearMetas()
	{
		if (metas != null)
		{
			Set<Entry<String,StringArray>> set = metas.entrySet();
			if (set!=null) {
				Iterator<Entry<String,StringArray>> it = set.iterator();
				while (it.hasNext()) {
					StringArray val = it.next().getValue();
					if (val!=null) val.clear();
				}
			}
			metas.clear();
		}
	}

	protected void clearCategories()
	{
		if (categories != null)
		{
			Set<Entry<String,ObjectArray<Category>>> set = categories.entrySet();
			if (set!=null) {
				Iterator<Entry<String,ObjectArray<Category>>> it = set.iterator();
				while (it.hasNext()) {
					ObjectArray<Category> val = it.next().getValue();
					if (val!=null) {
						Category[] cats = val.getArray();
						if (cats!=null) {
							for (Category cat : cats) {
								// The array may be longer than its filled part, so the first null
								// slot marks the end and later slots are not visited.
								if (cat==null) break;
								cat.clear();
							}
						}
						val.clear();
					}
				}
			}
			categories.clear();
			// After this, categories is null, so hasCategory returns false and getCategories
			// returns null until something assigns the map again.
			categories = null;
		}
	}

	public void clear()
	{
		clearMetas();
		dispMetas.clear();
		clearCategories();
	}

	public int getId()
	{
		return _id;
	}

	public void setId(int id)
	{
		_id = id;
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String type)
	{
		_type = type;
	}

	public String getSourceName()
	{
		return _sourceName;
	}

	public void setSourceName(String sourceName)
	{
		_sourceName = sourceName;
	}

	public boolean isPublic()
	{
		// Reads the "ispublic" display meta. A missing or empty value counts as false; otherwise
		// Boolean.parseBoolean applies, so only a case-insensitive "true" gives true.
		String isPublic = getDispMeta("ispublic");
		return StringUtils.isNotEmpty(isPublic) ? Boolean.parseBoolean(isPublic) : false;
	}

	public String getSecurCatId()
	{
		return _securcatId;
	}

	public void setSecurCatId(String id)
	{
		_securcatId = id;
	}

	public boolean isSeeEnabled()
	{
		return _seeEnabled;
	}

	public void setSeeEnabled(boolean val)
	{
		_seeEnabled = val;
	}

	/**
	 * Must override when sub-class has extra fields that are displayed but should
	 * be excluded for common needs.
	 */
	public boolean isMakeupField(String key)
	{
		return (key.equals("title") || key.equals("date") || key.equals("size"));
	}

	public boolean isDisplayed(String key, String[] displayedFields)
	{
		// Returns true only when key is listed and is not a makeup field. Scanning stops at the
		// first null entry, so ["a", null, "b"] never matches "b".
		if (displayedFields == null)
		{
			return false;
		}
		if (isMakeupField(key))
		{
			return false;
		}
		for (String item : displayedFields)
		{
			if (item == null)
			{
				break;
			}
			if (key.equals(item))
			{
				return true;
			}
		}
		return false;
	}

	public abstract boolean isCommonAttribute(String key);

	public Map<String, ObjectArray<Category>> getCategories()
	{
		return categories;
	}

	public List<Attribute> getAttributes()
	{
		// Returns null, not an empty list, when both maps are empty. Metas contribute only the
		// keys the subclass accepts as common, while every display meta key is included with its
		// string form from getDispMeta.
		if (metas.isEmpty() && dispMetas.isEmpty())
		{
			return null;
		}
		List<Attribute> attrs = new ArrayList<Attribute>();
		Set<String> keys = metas.keySet();
		for (String key : keys)
		{
			if (isCommonAttribute(key))
			{
				attrs.add(new Attribute(key, OperType.getOperType(key), metas.get(key)));
			}
		}
		keys = dispMetas.keySet();
		for (String key : keys)
		{
			attrs.add(new Attribute(key, OperType.getOperType(key), getDispMeta(key)));
		}
		return attrs;
	}

	public abstract String getFileName();

	public abstract String getFullFileName() throws Base64FormatException;

	public boolean hasCategory(String path)
	{
		return categories != null && categories.get(path) != null;
	}

	public abstract String[] getSecurityTokens();

	public Map<String, StringArray> getMetas()
	{
		return metas;
	}

	/**
	 * Add a meta value into the dataset. If this is the first time the
	 * meta-name was added, a new value list is created for it; otherwise the
	 * value is appended to the existing list. Furthermore, the name
	 * will be standardized as follows : "lastmodifieddate"'s meta-name ==> "date",
	 * "file_size" ==> "size" and "text" ==> "summary".
	 * 
	 * @param name name of the meta field.
	 * @param value value of the meta field.
	 * 
	 * @return 1 if a new meta-name was created, otherwise the result of adding the value.
	 */
	public int addMeta(String name, String value)
	{
		// Standardizing happens before the lookup, so adding "file_size" and then "size" appends
		// both values under the single key "size".
		name = standardizeMetaName(name);
		StringArray arr = metas.get(name);
		if (arr == null)
		{
			metas.put(name, new StringArray(value));
			return 1;
		}
		return arr.add(value);
	}

	/**
	 * Add a meta-display value to the dataset.
	 * 
	 * @see #addMeta(String, String)
	 */
	public int addDispMeta(String name, String value)
	{
		name = standardizeMetaName(name);
		Object val = dispMetas.get(name);
		if (val == null)
		{
			dispMetas.put(name, new StringArray(value));
			return 1;
		}
		// A display meta that already holds plain text from addDispMetaContent is left unchanged,
		// and 0 is returned.
		return (val instanceof StringArray) ? ((StringArray)val).add(value) : 0;
	}

	public String getMeta(String name, String join)
	{
		StringArray arr = metas.get(name);
		if (arr == null) return null;
		String[] vals = arr.getArray();
		// Several values are joined only when join is non-empty; a single value is returned
		// directly.
		if (vals.length>1 && join.length()>0) return StringUtils.join(vals,join);
		else if (vals.length==1) return vals[0];
		else return vals.toString();
	}

	public String getMeta(String name)
	{
		StringArray arr = metas.get(name);
		if (arr == null) return null;
		int sz = arr.getSize();
		if (sz == 1) return arr.get(0);
		else return arr.toString();
	}

	public String getDispMeta(String name)
	{
		Object dispMeta = dispMetas.get(name);
		if (dispMeta == null) return null;
		// Text content that is empty reads as null; other values, such as a StringArray, are
		// returned through toString.
		if (dispMeta instanceof String) {
			if (StringUtils.isEmpty((String)dispMeta)) return null;
			else return (String)dispMeta;
		} else
			return dispMeta.toString();
	}

	protected String standardizeMetaName(String name)
	{
		if (name.equals("lastmodifieddate")) {
			return "date";
		} else if (name.equals("file_size")) {
			return "size";
		} else if (name.equals("text")) {
			return "summary";
		} else
			return name;
	}

	public void addDispMetaContent(String name, String val)
	{
		// Content arrives in pieces, and each trimmed piece is appended to any text already stored
		// under that name with no separator, so " ab " then "cd" stores "abcd". Names here are not
		// standardized.
		val = val.trim();
		Object dispMeta = dispMetas.get(name);
		if (dispMeta == null) {
			dispMetas.put(name, val);
		} else {
			assert (dispMeta instanceof String);
			dispMetas.put(name, ((String)dispMeta) + val);
		}
	}

	public Map<String, StringArray>	metas = new HashMap<String, StringArray>();
	public Map<String, Object> dispMetas = new HashMap<String, Object>();
	public String thumbnailUrl = "";
	public String previewUrl = "";
	public String ver = "";
	protected Map<String, ObjectArray<Category>> categories = null;
	private int _id;
	private String _type = "";
	private String _sourceName = "";
	private String _securcatId = null;
	private boolean _seeEnabled = true;
}
