/*
 * Abstract base for writing exported results to a PrintWriter. Subclasses implement export and the
 * header, row and single-value writers. The base holds a StringArray parameter, supplies the
 * default headers Title, Detail, Date and Size, and offers a text writer that skips null or empty
 * text.
 */
package com.melralix.ui.service;

import com.melralix.ui.domain.StringArray;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class ExportService {
	private StringArray _param = null;

	public StringArray getParam() {return _param;}
	public void setParam(StringArray param) {_param = param;}

	public abstract void export(PrintWriter out, Object info) throws IOException;
	
	protected abstract void addColumnHeaders(PrintWriter out, List<String> colHeaders) throws IOException;
	protected abstract void addColumnValues(PrintWriter out, Object info) throws IOException;
	protected abstract void addColumnValue(PrintWriter out, String val) throws IOException;

	protected List<String> getHeaders(Object info) {
		return Arrays.asList("Title", "Detail", "Date", "Size");
	}
	
	protected void addText(PrintWriter out, String text) {
		if (StringUtils.isNotEmpty(text)) out.write(text);
	}
}
