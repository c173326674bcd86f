/*
 * Writes search hits as CSV: a header row, then one row per hit. Columns are title, date and size,
 * followed by the comma-separated fields of the configured parameter. getHeaders and getMeta split
 * that parameter the same way, so headers and values line up.
 */
package com.melralix.ui.service;

import com.melralix.ui.domain.Attribute;
import com.melralix.ui.domain.StringArray;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.view.HtmlHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class MetaCSVExportService extends CSVExportService
{
    @Override
    public void export(PrintWriter writer, Object data) throws IOException
    {
        // Nothing is written for null data or an empty list. The headers come from the configured
        // parameter, not from the first hit's contents.
        if(data==null) return;

        assert(data instanceof List);

        List<XMLHit> rows = (List<XMLHit>)data;
        if(rows.isEmpty()) return;
        // add header line
        List<String> headers = getHeaders(rows.get(0));
        addColumnHeaders(writer, headers);
        headers.clear();
        headers = null;

        Iterator iterator = rows.iterator();
        while(iterator.hasNext())
        {
            // Each row's values are followed by a bare newline.
            Object obj = (XMLHit)iterator.next();
            addColumnValues(writer, obj);
            writer.write("\n");
        }
    }

    @Override
    protected List<String> getHeaders(Object info)
    {
        assert(info instanceof XMLHit);

        StringArray param = getParam();
        List<String> headers = new ArrayList<>();
        headers.add("title");
        headers.add("date");
        headers.add("size");
        if(param!=null)
        {
            String[] exportFields = param.toString().split(",");
            headers.addAll(Arrays.asList(exportFields));
        }

        return headers;
    }

    /**
     * Each value is quoted, and stored metadata wins over display metadata. The title has markup
     * removed, HTML entities unescaped and special characters adjusted, while date and size go
     * through Attribute.getFormattedValue. Rows that are not XMLHit write nothing.
     */
    @Override
    protected void addColumnValues(PrintWriter writer, Object obj) throws IOException
    {
        if(obj instanceof XMLHit)
        {
            XMLHit hit = (XMLHit)(obj);
            if(hit != null)
            {
                String title = hit.getMeta("title");
                if(StringUtils.isEmpty(title))
                {
                    title = hit.getDispMeta("title");
                }
                addText(writer, "\"" +CSVExportService.adjustSpecialChars(StringEscapeUtils.unescapeHtml(HtmlHelper.eliminateTags(title))) +"\"");
                String val = hit.getMeta("date");
                if(StringUtils.isEmpty(val))
                {
                    val = hit.getDispMeta("date");
                }
                addText(writer, ",\"" +Attribute.getFormattedValue("date", val) +"\"");
                val = hit.getMeta("size");
                if(StringUtils.isEmpty(val))
                {
                    val = hit.getDispMeta("size");
                }
                addText(writer, ",\"" +Attribute.getFormattedValue("size", val) +"\"");
                addText(writer, getMeta(hit));
            }
        }
    }

    /**
     * Each configured field adds a comma and a quoted, formatted value, so fields "a,b" produce
     * ,"va","vb". Field names are not trimmed, so "a, b" looks up " b".
     */
    private String getMeta(XMLHit hit)
    {
        StringArray param = getParam();
        if(param==null) return "";

        String[] exportFields = param.toString().split(",");
        StringBuilder content = new StringBuilder();
        for(String key : exportFields)
        {
            content.append(",");
            String val = hit.getMeta(key);
            if(StringUtils.isEmpty(val))
            {
                val = hit.getDispMeta(key);
            }
            content.append("\"").append(CSVExportService.adjustSpecialChars(Attribute.getFormattedValue(key, val))).append("\"");
        }

        return content.toString();
    }
}
