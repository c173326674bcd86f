/*
 * Contract for thumbnail generators: set up with initialContext, produce an image with generate,
 * report failures through the error string, and manage the temp folder, temp deletion and preview
 * flags.
 */
package com.melralix.thumbnail.image;

import com.melralix.thumbnail.context.ContextException;
import com.melralix.thumbnail.convert.ConverterException;

public interface ThumbnailGenerator {

    void setTempFolder(String folder);

    String getTempFolder();

    void setDeletedTemp(boolean deleted);

    boolean isDeletedTemp();

    void initialContext(Object... params) throws ContextException;

    void close();

    boolean generate(Object... params) throws ConverterException;

    boolean initialized();

    boolean isGeneratedPreview();

    void setGeneratedPreview(boolean generated);

    void setError(String err);

    String getError();
}
