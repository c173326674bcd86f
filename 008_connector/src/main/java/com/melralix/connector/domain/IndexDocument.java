/*
 * Contract for a key-to-value metadata document used throughout the connector. Keys may hold
 * several values, readable singly or as an array, and documents can remap fields and serialize
 * themselves to XML.
 */
package com.melralix.connector.domain;

import java.util.Map;
import java.util.Set;

public abstract interface IndexDocument
{
	public abstract Map<String, Object> getMetaData();

	public abstract Set<String> getMetaKeys();

	public abstract void addMeta(String key, Object val);

	public abstract boolean containsKey(String key);

	public abstract Object getMetaValue(String key);

	public abstract Object[] getMetaValueAsArray(String key);

	public abstract void applyFieldMappings(Map<String, Object> fieldMappings);

	public abstract String toXML();
}
