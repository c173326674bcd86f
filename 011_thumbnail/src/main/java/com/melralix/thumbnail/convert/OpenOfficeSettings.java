/*
 * Document settings that overlay the input and output document types' properties on the inherited
 * load and store maps. Store properties are looked up by the family held in the store family
 * field, which starts as GENERICTEXT.
 */
package com.melralix.thumbnail.convert;

import com.rendafen.util.doc.DocFamily;
import com.rendafen.util.doc.DocMan;
import com.rendafen.util.doc.DocType;
import com.rendafen.util.doc.DocumentSettings;
import com.rendafen.util.doc.PropDocType;

import java.util.HashMap;
import java.util.Map;

public class OpenOfficeSettings extends DocumentSettings {
    /**
     * With the default, a spreadsheet saved to PDF gets writer_pdf_Export rather than
     * calc_pdf_Export.
     */
    private DocFamily _storeDocFamily = DocFamily.GENERICTEXT;

    public OpenOfficeSettings(final DocMan docManager) {
        super(docManager);
    }

    public void setStoreDocFamily(final DocFamily family) {
        _storeDocFamily = family;
    }

    public DocFamily getStoreDocFamily() {
        return _storeDocFamily;
    }

    /**
     * Starts from the inherited map, or a new HashMap when that is null, and overlays the input
     * type's load properties so the type's value wins on a shared key; a csv input adds its
     * FilterName and FilterOptions.
     */
    @Override
    public Map<String, Object> getLoadProperties() {
        Map<String, Object> loadProperties = super.getLoadProperties();
        final DocType inDocType = getInputDocType();
        if (inDocType != null && inDocType instanceof PropDocType) {
            final Map<String, Object> props = ((PropDocType) inDocType).getLoadProperties();
            if (props != null) {
                if (loadProperties == null) {
                    loadProperties = new HashMap<String, Object>();
                }
                loadProperties.putAll(props);
            }
        }
        return loadProperties;
    }

    /**
     * Same overlay for output, using store properties registered for getStoreDocFamily(); if none
     * are found the inherited map is returned, possibly null.
     */
    @Override
    public Map<String, Object> getStoreProperties() {
        Map<String, Object> storeProperties = super.getStoreProperties();
        final DocType outDocType = getOutputDocType();
        if (outDocType != null && outDocType instanceof PropDocType) {
            final Map<String, Object> props =
                (Map<String, Object>) ((PropDocType) outDocType).getStoreProperties(getStoreDocFamily());
            if (props != null) {
                if (storeProperties == null) {
                    storeProperties = new HashMap<String, Object>();
                }
                storeProperties.putAll(props);
            }
        }
        return storeProperties;
    }
}
