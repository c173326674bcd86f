/*
 * Parses a pushed gsafeed into IndexDocumentBase objects, one per record in document order. parse
 * builds one DOM and reads the header's datasource and feedtype once, copying them into every
 * document. For each record it then copies the chosen attributes, the meta pairs and the first
 * content element. The helpers skip empty attributes, take the first matching element's trimmed
 * text and turn last-modified into a Date; no state is kept between calls.
 */
package com.melralix.connector.pusher;

import com.melralix.connector.domain.IndexDocument;
import com.melralix.connector.domain.IndexDocumentBase;
import com.google.enterprise.connector.spiimpl.BinaryValue;

import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Turns a feed that the connector manager pushes (the feed XML as a String or an InputStream) into
 * index documents: gsafeed/header gives datasource and feedtype, and each group/record one document
 * with id and url (the record url), action, mimetype, displayurl, lastmodifieddate (a Date from
 * last-modified), the record's metadata/meta name-content pairs, and content (a BinaryValue for
 * base64binary content, otherwise the text).
 */
public class FeedParser {
    /**
     * Parsed with Locale.US so English day and month names are accepted whatever the JVM's default
     * locale.
     */
    private static final String RFC822_DATE = "EEE, dd MMM yyyy HH:mm:ss z";

    /**
     * Anything but an InputStream is read from its toString, and a feed with no record gives an
     * empty list. Malformed XML, a DOCTYPE, a bad last-modified or bad base64 content makes it
     * throw.
     */
    public List<IndexDocument> parse(Object feed) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With this Xerces feature on, any DOCTYPE in the feed makes parsing fail.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        InputSource source = (feed instanceof InputStream) ? new InputSource((InputStream) feed)
                                                            : new InputSource(new StringReader(feed.toString()));
        Document xml = factory.newDocumentBuilder().parse(source);

        String dataSource = text(xml.getDocumentElement(), "datasource");
        String feedType = text(xml.getDocumentElement(), "feedtype");
        List<IndexDocument> docs = new ArrayList<IndexDocument>();
        NodeList records = xml.getElementsByTagName("record");
        for (int idx = 0; idx < records.getLength(); idx++) {
            Element record = (Element) records.item(idx);
            IndexDocument doc = new IndexDocumentBase();
            // A missing url attribute reads as an empty string and becomes both id and url.
            String url = record.getAttribute("url");
            doc.addMeta(IndexDocumentBase.META_ID, url);
            doc.addMeta(IndexDocumentBase.META_URL, url);
            addAttribute(doc, IndexDocumentBase.META_ACTION, record, "action");
            addAttribute(doc, IndexDocumentBase.META_MIMETYPE, record, "mimetype");
            addAttribute(doc, IndexDocumentBase.META_DISPLAY_URL, record, "displayurl");
            // The date is added only for a non-empty attribute; an empty one leaves
            // lastmodifieddate unset instead of failing the parse.
            if (StringUtils.isNotEmpty(record.getAttribute("last-modified"))) {
                doc.addMeta("lastmodifieddate", parseDate(record.getAttribute("last-modified")));
            }
            doc.addMeta(IndexDocumentBase.META_DATASOURCE, dataSource);
            doc.addMeta(IndexDocumentBase.META_FEEDTYPE, feedType);

            // getElementsByTagName looks at every depth below the record, so all meta elements
            // inside it are copied.
            NodeList metas = record.getElementsByTagName("meta");
            for (int m = 0; m < metas.getLength(); m++) {
                Element meta = (Element) metas.item(m);
                doc.addMeta(meta.getAttribute("name"), meta.getAttribute("content"));
            }

            NodeList contents = record.getElementsByTagName("content");
            // Only the first content element counts; without one the document gets no content.
            if (contents.getLength() > 0) {
                Element content = (Element) contents.item(0);
                if ("base64binary".equals(content.getAttribute("encoding"))) {
                    doc.addMeta(IndexDocumentBase.META_CONTENT,
                                new BinaryValue(Base64.getMimeDecoder().decode(content.getTextContent())));
                } else {
                    doc.addMeta(IndexDocumentBase.META_CONTENT, content.getTextContent());
                }
            }
            docs.add(doc);
        }

        return docs;
    }

    private static void addAttribute(IndexDocument doc, String key, Element record, String attribute) {
        if (StringUtils.isNotEmpty(record.getAttribute(attribute))) {
            doc.addMeta(key, record.getAttribute(attribute));
        }
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        // A missing tag gives an empty string, so every document still gets the key.
        return (nodes.getLength() > 0) ? nodes.item(0).getTextContent().trim() : "";
    }

    private static Object parseDate(String value) throws ParseException {
        return new SimpleDateFormat(RFC822_DATE, Locale.US).parse(value);
    }
}
