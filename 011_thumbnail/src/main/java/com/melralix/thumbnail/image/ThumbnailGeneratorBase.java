/*
 * Holds state shared by thumbnail generators: the error message, temp folder, temp-deletion flag
 * and preview flag. Subclasses supply context setup, generation and initialized. Temp deletion
 * defaults to on, and close throws instead of releasing anything.
 */
package com.melralix.thumbnail.image;

import com.melralix.thumbnail.context.ContextException;
import com.melralix.thumbnail.convert.ConverterException;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.File;

public abstract class ThumbnailGeneratorBase implements ThumbnailGenerator {

    /**
     * Colour model names; PdfThumbnailGenerator matches these case-insensitively when choosing the
     * image type.
     */
    public static final String TYPE_RGB = "rgb";
    public static final String TYPE_RGBA = "rgba";
    public static final String TYPE_GRAY = "gray";
    public static final String TYPE_INDEXED = "indexed";
    public static final String TYPE_BILEVEL = "bilevel";
    public static final String TYPE_DEFAULT = "Default";
    private boolean _previewGenerated = false;
    private boolean _deletedTemp = true;
    private String _tmpFolder = null;
    private String _err = null;

    @Override
    public void setError(String err) {
        _err = err;
    }

    @Override
    public String getError() {
        return _err;
    }

    @Override
    public void setTempFolder(String folder) {
        if (folder != null && !folder.endsWith("\\")) {
            folder = folder + "\\";
        }
        _tmpFolder = folder;
    }

    @Override
    public String getTempFolder() {
        return _tmpFolder;
    }

    @Override
    public void setDeletedTemp(boolean deleted) {
        _deletedTemp = deleted;
    }

    @Override
    public boolean isDeletedTemp() {
        return _deletedTemp;
    }

    @Override
    public abstract void initialContext(Object... params) throws ContextException;

    @Override
    public abstract boolean generate(Object... params) throws ConverterException;

    @Override
    public abstract boolean initialized();

    @Override
    public void close() {
        throw new UnsupportedOperationException("Not yet supported");
    }

    @Override
    public boolean isGeneratedPreview() {
        return _previewGenerated;
    }

    @Override
    public void setGeneratedPreview(boolean generated) {
        _previewGenerated = generated;
    }

    /**
     * Deletes only when the flag is true and the file exists. The result of delete is ignored, so
     * a failed deletion goes unreported.
     */
    protected void deleteFile(String filename, boolean deleted) {
        if (deleted) {
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    protected static class ImageObserverImpl implements ImageObserver {

        public ImageObserverImpl() {
        }

        @Override
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            // Returns true whatever flags are passed in.
            return true;
        }
    }
}
