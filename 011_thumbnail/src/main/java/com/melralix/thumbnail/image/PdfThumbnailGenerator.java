/*
 * Renders the first page of a PDF with PDFBox into a small thumbnail image and writes it in a
 * configurable image format. generate may first copy the source to a working PDF path, then calls
 * thumbnailFromPDF, which turns exceptions into error messages. That in turn calls
 * generatethumbnailFromPDF to load, decrypt and render the page. convertToImage draws the page on
 * an A4-sized canvas, turns it for 90 or 270 degree rotation and scales it down. The image format
 * and colour model come from initialContext and persist across calls.
 */
package com.melralix.thumbnail.image;

import com.melralix.thumbnail.context.ContextException;
import com.melralix.thumbnail.convert.ConverterException;
import com.rendafen.util.io.FileHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImagingOpException;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.exceptions.InvalidPasswordException;
import org.apache.pdfbox.pdfviewer.PageDrawer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfThumbnailGenerator extends ThumbnailGeneratorBase {
//PDF format

    private static final Color TRANSPARENT_WHITE = new Color(255, 255, 255, 0);
    private static final int TYPE_INT_RGB = BufferedImage.TYPE_INT_RGB;
    private static final int TYPE_INT_RGBA = BufferedImage.TYPE_INT_ARGB;
    private static final int TYPE_INT_GRAY = BufferedImage.TYPE_BYTE_GRAY;
    private static final int TYPE_INT_INDEXED = BufferedImage.TYPE_BYTE_INDEXED;
    private static final int TYPE_INT_BILEVEL = BufferedImage.TYPE_BYTE_BINARY;
    private static final int TYPE_INT_DEFAULT = BufferedImage.TYPE_INT_RGB;
    private String _imageFormat = "png";
    private String _imageType = TYPE_RGB;

    @Override
    public void initialContext(Object... params) throws ContextException {
        if (params != null) {
            for (int idx = 0; idx < params.length; ++idx) {
                String param = (String) params[idx];
                if (param.equalsIgnoreCase("-imageFormat")) {
                    setImageFormat((String) params[++idx]);
                } else if (param.equalsIgnoreCase("-imageType")) {
                    setImageType((String) params[++idx]);
                }
            }
        }
    }

    @Override
    public boolean generate(Object... params) throws ConverterException {
        setError("");
        assert (params.length >= 2);
        String src = (String) params[0];
        String dest = (String) params[1];
        String pdfFile;
        String pw = "";
        boolean deleted = isDeletedTemp();
        if (params.length >= 3) {
            pdfFile = (String) params[2];
            if (pdfFile.equalsIgnoreCase(src)) {
                deleted = false;
            } else {
                try {
                    FileHelper.copy(src, pdfFile);
                } catch (IOException ex) {
                    setError(MessageFormat.format("Could not copy from {0} to {1}: {2}", src, pdfFile, ex.getMessage()));
                    return false;
                }
            }
            if (params.length == 4) {
                pw = (String) params[3];
            }
        } else {
            pdfFile = src;
            deleted = false;
        }
        // Marks a separate copy that is kept: a copy with temp deletion off gives true, while a
        // deleted copy or an in-place read gives false.
        setGeneratedPreview(deleted ? false : !pdfFile.equalsIgnoreCase(src));
        boolean ret = false;
        try {
            ret = thumbnailFromPDF(src, pdfFile, dest, pw);
        } catch (InvalidPasswordException ex) {
            if (params.length == 4) {
                setError(MessageFormat.format("The supplied password for {0} is incorrect.", src));
                return false;
            }
            setError(MessageFormat.format("{0} is password protection.", src));
            return false;
        } finally {
            // Runs on success and failure, so a copied temp file does not outlive the call.
            deleteFile(pdfFile, deleted);
        }
        return ret;
    }

    @Override
    public boolean initialized() {
        return false;
    }

    /**
     * Wraps rendering with error reporting. Cryptography and I/O messages are prefixed with the
     * source name, and an I/O message containing "error" is replaced by a damaged-file notice.
     * Converter failures are reported as write failures on dest, and only InvalidPasswordException
     * reaches the caller.
     */
    public boolean thumbnailFromPDF(String src, String pdfFile, String dest, String pw) throws InvalidPasswordException {
        boolean ret = false;
        try {
            ret = generatethumbnailFromPDF(pdfFile, dest, pw);
        } catch (org.apache.pdfbox.exceptions.CryptographyException ex) {
            setError(MessageFormat.format("{0}: {1}", src, ex.getMessage()));
            return false;
        } catch (IOException ex) {
            String msg = ex.getMessage();
            if (msg.toLowerCase().indexOf("error") != -1) {
                msg = "The file has been damaged!";
            }
            setError(MessageFormat.format("{0}: {1}", src, msg));
            return false;
        } catch (com.melralix.thumbnail.convert.ConverterException ex) {
            setError(MessageFormat.format("Could not write to {0}: {1}", dest, ex.getMessage()));
            return false;
        }
        if (!ret) {
            setError(MessageFormat.format("Could not generating thumbnail {0} from {1}", dest, src));
        }
        return ret;
    }

    private boolean generatethumbnailFromPDF(final String pdfFile, String dest, String pw)
            throws IOException, ConverterException, InvalidPasswordException, CryptographyException {
        PDDocument doc = null;
        try {
            doc = PDDocument.load(pdfFile, true);
            // Encrypted files are decrypted with pw, which generate leaves empty unless a fourth
            // parameter was given.
            if (doc.isEncrypted()) {
                doc.decrypt(pw);
            }
            int imageType = getImageTypeCode();

            List pages = doc.getDocumentCatalog().getAllPages();
            // Only get the first page ...
            PDPage page = (PDPage) pages.get(0);
            // Only the first page is rendered; an empty page list makes get(0) throw.
            BufferedImage image = convertToImage(page, imageType, 120, 90);
            if (image == null) {
                return false;
            }

            //write the image file in the configured format
            boolean written = ImageIO.write(image, _imageFormat, new File(dest));
            image.flush();

            // ImageIO.write returns false when no writer exists for _imageFormat, and that becomes
            // a failed thumbnail.
            return written;
        } catch (IOException ex) {
            // I/O failures in this block, including during load, are rethrown as
            // ConverterException, so thumbnailFromPDF reports them as write failures.
            throw new ConverterException(ex.getMessage());
        } finally {
            if (doc != null) {
                doc.close();
            }
        }
    }

    private void setImageFormat(String imageFormat) {
        _imageFormat = imageFormat;
    }

    private void setImageType(String imageType) {
        _imageType = imageType;
    }

    /**
     * Maps the configured name case-insensitively to a BufferedImage type; unknown names,
     * including "Default", fall back to RGB.
     */
    private int getImageTypeCode() {
        if (TYPE_RGB.equalsIgnoreCase(_imageType)) {
            return TYPE_INT_RGB;
        }
        if (TYPE_BILEVEL.equalsIgnoreCase(_imageType)) {
            return TYPE_INT_BILEVEL;
        }
        if (TYPE_INDEXED.equalsIgnoreCase(_imageType)) {
            return TYPE_INT_INDEXED;
        }
        if (TYPE_GRAY.equalsIgnoreCase(_imageType)) {
            return TYPE_INT_GRAY;
        }
        if (TYPE_RGBA.equalsIgnoreCase(_imageType)) {
            return TYPE_INT_RGBA;
        }
        return TYPE_INT_DEFAULT;
    }

    /**
     * The canvas always has A4 size, whatever the page's own box, and the page is drawn to that
     * dimension.
     */
    private BufferedImage convertToImage(PDPage page, int imageType, int width, int height) throws IOException {
        PDRectangle mbox = PDPage.PAGE_SIZE_A4;
        Dimension pageDimension = new Dimension((int) mbox.getWidth(), (int) mbox.getHeight());
        // create a buffered image to write to
        BufferedImage pageImage = new BufferedImage((int) mbox.getWidth(), (int) mbox.getHeight(), imageType);
        Graphics2D graphics = (Graphics2D) pageImage.getGraphics();
        graphics.setBackground(TRANSPARENT_WHITE);
        graphics.clearRect(0, 0, pageImage.getWidth(), pageImage.getHeight());
        PageDrawer drawer = new PageDrawer();
        drawer.drawPage(graphics, page, pageDimension);
        graphics.dispose();

        try {
            int rotation = page.findRotation();
            // Quarter turns swap the canvas dimensions. With w 600 and h 800 the new image is 800
            // by 600, the translate shifts by (100, -100), and the rotation turns about (300,
            // 400), which centres the turned page on the new canvas.
            if (rotation == 90 || rotation == 270) {
                int w = pageImage.getWidth();
                int h = pageImage.getHeight();

                BufferedImage rotatedImg = new BufferedImage(h, w, pageImage.getType());

                Graphics2D g = rotatedImg.createGraphics();
                g.translate((h - w) / 2, (w - h) / 2);
                g.rotate(Math.toRadians(rotation), w / 2, h / 2);
                g.drawImage(pageImage, null, 0, 0);

                g.dispose();
                pageImage = rotatedImg;
            }
        } catch (ImagingOpException ex) {
            throw new IOException(ex.getMessage());
        }

        BufferedImage bufferedImage = new BufferedImage(width, height, imageType);
        Graphics2D g = bufferedImage.createGraphics();
        ImageObserver io = new ImageObserverImpl();
        // The scaled draw uses a fixed 120 by 90 pixels and does not keep the page's aspect ratio.
        g.drawImage(pageImage, 0, 0, 120, 90, io);
        g.dispose();
        return bufferedImage;
    }
}
