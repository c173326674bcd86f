/*
 * Builds the table of document types this conversion setup knows, each with a display name, file
 * extension and MIME type, and registers each one through the inherited addDocType. A type's
 * setDocType call declares its own family, and its load properties are what OpenOfficeSettings
 * adds when a file of that type is the input. Store properties are keyed by family, so the filter
 * used to write one output type depends on which family OpenOfficeSettings holds as its store
 * family. Entries without setDocType carry only store properties.
 */
package com.melralix.thumbnail.convert;

import com.rendafen.util.doc.DocFamily;
import com.rendafen.util.doc.PropDocManBase;
import com.rendafen.util.doc.PropDocType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OpenOfficePropSettings extends PropDocManBase {
    public OpenOfficePropSettings() {
        // PDF has a separate export filter for each of the four families, so text, spreadsheet,
        // presentation and drawing sources can all be written as PDF.
        PropDocType page = new PropDocType("PDF", "pdf", "application/pdf");
        page.setStoreProperties(DocFamily.GENERICTEXT, Collections.singletonMap("FilterName", "writer_pdf_Export"));
        page.setStoreProperties(DocFamily.SPREADSHEET, Collections.singletonMap("FilterName", "calc_pdf_Export"));
        page.setStoreProperties(DocFamily.PRESENTATION,
            Collections.singletonMap("FilterName", "impress_pdf_Export"));
        page.setStoreProperties(DocFamily.DRAWING, Collections.singletonMap("FilterName", "draw_pdf_Export"));
        addDocType(page);
        // Flash export is keyed only for presentation and drawing; text and spreadsheet families
        // have no filter here.
        page = new PropDocType("Macromedia Flash", "swf", "application/x-shockwave-flash");
        page.setStoreProperties(DocFamily.PRESENTATION,
            Collections.singletonMap("FilterName", "impress_flash_Export"));
        page.setStoreProperties(DocFamily.DRAWING, Collections.singletonMap("FilterName", "draw_flash_Export"));
        addDocType(page);
        // HTML declares itself generic text yet stores from text, spreadsheet and presentation
        // sources, each with its own filter; drawings get no entry.
        page = new PropDocType("HTML", "html", "text/html");
        page.setDocType(DocFamily.GENERICTEXT);
        page.setStoreProperties(DocFamily.GENERICTEXT, Collections.singletonMap("FilterName", "HTML (StarWriter)"));
        page.setStoreProperties(DocFamily.SPREADSHEET, Collections.singletonMap("FilterName", "HTML (StarCalc)"));
        page.setStoreProperties(DocFamily.PRESENTATION,
            Collections.singletonMap("FilterName", "impress_html_Export"));
        addDocType(page);
        // Native and office formats from here on pair a declared family with a store filter keyed
        // by that same family, so OpenOfficeSettings finds the filter when its store family equals
        // that family.
        page = new PropDocType("OpenDocument Text", "odt", "application/vnd.oasis.opendocument.text");
        page.setDocType(DocFamily.GENERICTEXT);
        page.setStoreProperties(DocFamily.GENERICTEXT, Collections.singletonMap("FilterName", "writer8"));
        addDocType(page);
        page = new PropDocType("OpenOffice.org 1.0 Text Document", "sxw", "application/vnd.sun.xml.writer");
        page.setDocType(DocFamily.GENERICTEXT);
        page.setStoreProperties(DocFamily.GENERICTEXT,
            Collections.singletonMap("FilterName", "StarOffice XML (Writer)"));
        addDocType(page);
        page = new PropDocType("Microsoft Word", "doc", "application/msword");
        page.setDocType(DocFamily.GENERICTEXT);
        page.setStoreProperties(DocFamily.GENERICTEXT, Collections.singletonMap("FilterName", "MS Word 97"));
        addDocType(page);
        // The 2007 XML formats (docx here, xlsx and pptx below) and WordPerfect only declare a
        // family and set no store properties.
        page = new PropDocType("Microsoft Word 2007 XML", "docx",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        page.setDocType(DocFamily.GENERICTEXT);
        addDocType(page);
        page = new PropDocType("Rich Text Format", "rtf", "text/rtf");
        page.setDocType(DocFamily.GENERICTEXT);
        page.setStoreProperties(DocFamily.GENERICTEXT,
            Collections.singletonMap("FilterName", "Rich Text Format"));
        addDocType(page);
        page = new PropDocType("WordPerfect", "wpd", "application/wordperfect");
        page.setDocType(DocFamily.GENERICTEXT);
        addDocType(page);
        page = new PropDocType("Plain Text", "txt", "text/plain");
        page.setDocType(DocFamily.GENERICTEXT);
        // One LinkedHashMap, holding FilterName then FilterOptions in that order, is passed as
        // both load and store properties for plain text and again for the Undefined entry, so its
        // two entries are what all four calls receive.
        final Map<String, Object> txtLoadAndStoreProperties = new LinkedHashMap<String, Object>();
        txtLoadAndStoreProperties.put("FilterName", "Text (encoded)");
        txtLoadAndStoreProperties.put("FilterOptions", "utf8");
        page.setLoadProperties(txtLoadAndStoreProperties);
        page.setStoreProperties(DocFamily.GENERICTEXT, txtLoadAndStoreProperties);
        addDocType(page);
        // The "*" extension with family OTHER pairs this entry with the same plain-text map; its
        // store properties are keyed by OTHER rather than GENERICTEXT.
        page = new PropDocType("Undefined", "*", "text/plain");
        page.setDocType(DocFamily.OTHER);
        page.setLoadProperties(txtLoadAndStoreProperties);
        page.setStoreProperties(DocFamily.OTHER, txtLoadAndStoreProperties);
        addDocType(page);
        // Wikitext, like PDF and SVG, declares no family and has a store filter only under
        // GENERICTEXT.
        page = new PropDocType("MediaWiki wikitext", "wiki", "text/x-wiki");
        page.setStoreProperties(DocFamily.GENERICTEXT, Collections.singletonMap("FilterName", "MediaWiki"));
        addDocType(page);
        page = new PropDocType("OpenDocument Spreadsheet", "ods", "application/vnd.oasis.opendocument.spreadsheet");
        page.setDocType(DocFamily.SPREADSHEET);
        page.setStoreProperties(DocFamily.SPREADSHEET, Collections.singletonMap("FilterName", "calc8"));
        addDocType(page);
        page = new PropDocType("OpenOffice.org 1.0 Spreadsheet", "sxc", "application/vnd.sun.xml.calc");
        page.setDocType(DocFamily.SPREADSHEET);
        page.setStoreProperties(DocFamily.SPREADSHEET,
            Collections.singletonMap("FilterName", "StarOffice XML (Calc)"));
        addDocType(page);
        page = new PropDocType("Microsoft Excel", "xls", "application/vnd.ms-excel");
        page.setDocType(DocFamily.SPREADSHEET);
        page.setStoreProperties(DocFamily.SPREADSHEET, Collections.singletonMap("FilterName", "MS Excel 97"));
        addDocType(page);
        page = new PropDocType("Microsoft Excel 2007 XML", "xlsx",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        page.setDocType(DocFamily.SPREADSHEET);
        addDocType(page);
        // CSV and TSV use the same filter name and differ only in the first FilterOptions field,
        // 44 versus 9; each map serves for both loading and storing under SPREADSHEET.
        page = new PropDocType("Comma Separated Values", "csv", "text/csv");
        page.setDocType(DocFamily.SPREADSHEET);
        final Map<String, Object> csvLoadAndStoreProperties = new LinkedHashMap<String, Object>();
        csvLoadAndStoreProperties.put("FilterName", "Text - txt - csv (StarCalc)");
        csvLoadAndStoreProperties.put("FilterOptions", "44,34,0");
        page.setLoadProperties(csvLoadAndStoreProperties);
        page.setStoreProperties(DocFamily.SPREADSHEET, csvLoadAndStoreProperties);
        addDocType(page);
        page = new PropDocType("Tab Separated Values", "tsv", "text/tab-separated-values");
        page.setDocType(DocFamily.SPREADSHEET);
        final Map<String, Object> tsvLoadAndStoreProperties = new LinkedHashMap<String, Object>();
        tsvLoadAndStoreProperties.put("FilterName", "Text - txt - csv (StarCalc)");
        tsvLoadAndStoreProperties.put("FilterOptions", "9,34,0");
        page.setLoadProperties(tsvLoadAndStoreProperties);
        page.setStoreProperties(DocFamily.SPREADSHEET, tsvLoadAndStoreProperties);
        addDocType(page);
        // Presentation formats follow the same pattern: the family set by setDocType also keys the
        // store filter.
        page = new PropDocType("OpenDocument Presentation", "odp",
            "application/vnd.oasis.opendocument.presentation");
        page.setDocType(DocFamily.PRESENTATION);
        page.setStoreProperties(DocFamily.PRESENTATION, Collections.singletonMap("FilterName", "impress8"));
        addDocType(page);
        page = new PropDocType("OpenOffice.org 1.0 Presentation", "sxi", "application/vnd.sun.xml.impress");
        page.setDocType(DocFamily.PRESENTATION);
        page.setStoreProperties(DocFamily.PRESENTATION,
            Collections.singletonMap("FilterName", "StarOffice XML (Impress)"));
        addDocType(page);
        page = new PropDocType("Microsoft PowerPoint", "ppt", "application/vnd.ms-powerpoint");
        page.setDocType(DocFamily.PRESENTATION);
        page.setStoreProperties(DocFamily.PRESENTATION, Collections.singletonMap("FilterName", "MS PowerPoint 97"));
        addDocType(page);
        page = new PropDocType("Microsoft PowerPoint 2007 XML", "pptx",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        page.setDocType(DocFamily.PRESENTATION);
        addDocType(page);
        page = new PropDocType("OpenDocument Drawing", "odg", "application/vnd.oasis.opendocument.graphics");
        page.setDocType(DocFamily.DRAWING);
        page.setStoreProperties(DocFamily.DRAWING, Collections.singletonMap("FilterName", "draw8"));
        addDocType(page);
        // SVG has a store filter only under DRAWING and, like PDF, declares no family of its own.
        page = new PropDocType("Scalable Vector Graphics", "svg", "image/svg+xml");
        page.setStoreProperties(DocFamily.DRAWING, Collections.singletonMap("FilterName", "draw_svg_Export"));
        addDocType(page);
    }
}
