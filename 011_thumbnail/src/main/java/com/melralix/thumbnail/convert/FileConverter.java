/*
 * Contract for a document converter, with steps to set up a context and settings, a convert call
 * from a source path to a destination path that returns a boolean, a stored error message, and
 * closeDoc and close for release.
 */
package com.melralix.thumbnail.convert;

import com.melralix.thumbnail.context.ContextException;
import com.rendafen.util.doc.DocumentSettings;

public interface FileConverter {
	public void initialContext(final Object... o) throws ContextException;
	public void initialSettings(final Object... o) throws ContextException;
	public void close();
	public void closeDoc();
	public boolean convert(final String sourceFilePath, final String destFilePath) throws ConverterException;
	public boolean initialized();
	public void setError(final String errorMsg);
	public String getError();
	public DocumentSettings getDocSettings();
}
