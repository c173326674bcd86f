package com.rendafen.util.xml;

import com.rendafen.util.doc.MetaData;

import java.util.Map;

/**
 * Extends the MetaData interface in order to return
 * the meta data instance in XML or in Map format
 */
public interface XmlMetaData extends MetaData {
    /**
     * XML format
     * @return XML string
     */
    public String toXml();

    /**
     * Map format
     * @return map
     */
    public Map<String, Object> toMetaData();
}
