package com.melralix.thumbnail.context.connect.oo;

import com.rendafen.util.doc.DocFamily;
import com.sun.star.beans.PropertyValue;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.uno.UnoRuntime;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Static helpers for talking to OpenOffice.org over UNO.
 */
public class OpenOfficeUtils {

    /**
     * Turns a file into the "file:///" URL form that OpenOffice.org expects, e.g. "/tmp/a b.odt"
     * becomes "file:///tmp/a%20b.odt".
     */
    public static String toUrl(final File file) throws IOException {
        final String url = file.getCanonicalFile().toURI().toASCIIString();
        return url.startsWith("file://") ? url : "file://" + url.substring("file:".length());
    }

    /**
     * Queries the UNO interface type of the object; null when the object does not offer it.
     */
    public static <T> T cast(final Class<T> type, final Object object) {
        return UnoRuntime.queryInterface(type, object);
    }

    /**
     * Nested maps become nested PropertyValue arrays; a null map gives an empty array.
     */
    public static PropertyValue[] toUnoProperties(final Map<String, Object> properties) {
        if (properties == null) {
            return new PropertyValue[0];
        }
        final PropertyValue[] values = new PropertyValue[properties.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                value = toUnoProperties((Map<String, Object>) value);
            }
            final PropertyValue property = new PropertyValue();
            property.Name = entry.getKey();
            property.Value = value;
            values[i++] = property;
        }
        return values;
    }

    /**
     * The family of a loaded document, from the services it supports. A presentation is also a
     * drawing, so it is tested first.
     */
    public static DocFamily getDocFamily(final XComponent document) {
        final XServiceInfo info = cast(XServiceInfo.class, document);
        if (info == null) {
            return DocFamily.OTHER;
        }
        if (info.supportsService("com.sun.star.text.GenericTextDocument")) {
            return DocFamily.GENERICTEXT;
        }
        if (info.supportsService("com.sun.star.sheet.SpreadsheetDocument")) {
            return DocFamily.SPREADSHEET;
        }
        if (info.supportsService("com.sun.star.presentation.PresentationDocument")) {
            return DocFamily.PRESENTATION;
        }
        if (info.supportsService("com.sun.star.drawing.DrawingDocument")) {
            return DocFamily.DRAWING;
        }
        return DocFamily.OTHER;
    }
}
