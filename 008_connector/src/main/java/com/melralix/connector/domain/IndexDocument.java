package com.melralix.connector.domain;

import java.util.Map;
import java.util.Set;

/**
 * Document made of named metadata values. A key may hold one value or several, which can be read
 * back as an array.
 */
public abstract interface IndexDocument
{
	public abstract Map<String, Object> getMetaData();

	public abstract Set<String> getMetaKeys();

	public abstract void addMeta(String paramString, Object paramObject);

	public abstract boolean containsKey(String paramString);

	public abstract Object getMetaValue(String paramString);

	public abstract Object[] getMetaValueAsArray(String paramString);

	public abstract void applyFieldMappings(Map<String, Object> fieldMappings);

	public abstract String toXML();
}
