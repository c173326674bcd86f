/*
 * Renders the first page of a document as a 120x90 PNG thumbnail. initialContext reads flag/value
 * pairs into the fields and, when conversion is on, builds a PDFConverter from generateParams and
 * sets it to start at page 1 and overwrite. generate then converts the source to PDF, or copies or
 * reuses it, loads that PDF with ICEpdf, scales page one into an RGB image and writes it with
 * ImageIO. When conversion is on, initialContext must succeed before generate, and close releases
 * the converter. The intermediate PDF is passed to deleteFile with the deletion flag on every exit
 * after it exists.
 */
package com.melralix.thumbnail.image.oo;

import com.melralix.thumbnail.context.ContextException;
import com.melralix.thumbnail.convert.ConverterException;
import com.melralix.thumbnail.convert.FileConverter;
import com.melralix.thumbnail.convert.PDFConverter;
import com.melralix.thumbnail.image.PdfThumbnailGenerator;
import com.melralix.thumbnail.image.ThumbnailGeneratorBase;
import com.rendafen.util.io.FileHelper;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.exceptions.InvalidPasswordException;
import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;

/**
 * Generates a PNG thumbnail of the first page of a document. Non-PDF sources
 * are first converted to PDF through the OpenOffice.org converter.
 */
public class OOThumbnailGenerator extends ThumbnailGeneratorBase {
    private String _exeFolder = null;
    private String _host = null;
    private int _port = -1;
    /**
     * Defaults to true, so unless "-converted" false is passed, a converter is created and every
     * source is converted.
     */
    private boolean _converted = true;
	private FileConverter _converter = null;

	@Override
	public void initialContext(Object... params) throws ContextException {
		// Entries are read as flag/value pairs: a matched flag advances idx past its value, which
		// is cast by position, so "-port" needs an Integer and "-converted" a Boolean. Each entry
		// at a flag position is cast to String.
		if (null!=params) {
			String param;
            for (int idx=0; idx < params.length; idx++) {
            	param = (String) params[idx];
                if (param.equalsIgnoreCase("-oo")) { // OpenOffice.org installation path
                    setExeFolder((String) params[++idx]);
                }
                else if (param.equalsIgnoreCase("-host")) {
                    setHost((String) params[++idx]);
                }
                else if (param.equalsIgnoreCase("-port")) {
                    setPort((Integer) params[++idx]);
                }
                else if (param.equalsIgnoreCase("-converted")) {
                	setConverted((Boolean) params[++idx]);
                }
            }
        }
        
        // Runs after all options are parsed so generateParams sees the host, port and folder given
        // in any order.
        if (_converted) {
            params = generateParams();
            _converter = new PDFConverter();
            _converter.initialContext(params);
            _converter.initialSettings("-fromPage", new Integer(1), "-overwrite", Boolean.TRUE);
        }
	}

	@Override
	public boolean initialized() {
		// With conversion off no converter exists and this reports false, which ThumbnailGen only
		// treats as failure for non-PDF sources.
		return _converter!=null ? _converter.initialized() : false;
	}

	@Override
	public void close() {
		if (_converter!=null) {
			_converter.close();
			// Clearing the field makes initialized false, so a later close does nothing.
			_converter = null;
		}
	}
	
	@Override
	public boolean generate(Object... params) throws ConverterException {
		// The page is stretched to this fixed size whatever its aspect ratio.
		final int width = 120;
		final int height = 90;

		this.setError("");
		assert(params.length>=2);
		
		// Starts from the temp-deletion setting; the non-converting branch clears it when the PDF
		// read is the source itself, so the source is not passed for deletion there.
		boolean deleted = this.isDeletedTemp();
		String src = (String) params[0];
		String dest = (String) params[1];

        if (_converter==null && _converted) {
            throw new ConverterException("You need to initialize the converter prior to generating thumbnails!");
        }
		
		File file = new File(src);
		if (!file.exists()) {
			this.setError(MessageFormat.format("File \"{0}\" not found", src));
			return false;
		}
		
		String pdfFile;
		if (_converted) {
			// A third parameter names the PDF to write; otherwise the name comes from the source.
			if (params.length==3) {
				pdfFile = (String) params[2];
			}
			else {
	            int idx = FilenameUtils.indexOfExtension(src);
	            String tmpFolder = this.getTempFolder();
	            if (tmpFolder==null || tmpFolder.isEmpty()) {
	            	// With no temp folder the PDF sits beside the source: "c:\docs\report.docx"
	            	// gives "c:\docs\report.pdf", and a name without extension just gets ".pdf"
	            	// appended.
	            	pdfFile = (idx!=-1 ? src.substring(0, idx) : src) + ".pdf";
	            }
	            else {
	            	// Either separator ends the folder part. The temp folder is prefixed as is,
	            	// so it must end with one, e.g. "c:\tmp\" + "report" + ".pdf".
	            	int idx2 = FilenameUtils.indexOfLastSeparator(src);
	            	pdfFile = tmpFolder + src.substring((idx2!=-1 ? idx2 + 1 : 0), (idx!=-1 ? idx : src.length())) + ".pdf";
	            }
			}
            if (!_converter.convert(src, pdfFile)) {
                String err = _converter.getError();
                // Prefers the converter's own message and falls back to a generic one when it is
                // null or empty.
                this.setError(err!=null&&!err.isEmpty() ? err : MessageFormat.format("Could not convert ''{0}'' to a suitable format for thumbnail generation", src));
                return false;
            }
		}
		else {
			// Without conversion the source must already be a PDF; a third parameter equal to it
			// (ignoring case) is read in place, otherwise the source is copied there first.
			if (params.length==3) {
				pdfFile = (String) params[2];
				if (pdfFile.equalsIgnoreCase(src)) {
					deleted = false;
				}
				else {
					try {
						FileHelper.copy(src, pdfFile);
					} catch (IOException ex) {
						this.setError(MessageFormat.format("Could not copy from {0} to {1}: {2}", src, pdfFile, ex.getMessage()));
						return false;
					}
				}
			}
			else {
				pdfFile = src;
				deleted = false;
			}
		}
		// True only when the PDF is kept and differs from the source, e.g. deleted false with
		// "a.pdf" made from "a.doc".
		this.setGeneratedPreview(!deleted ? !pdfFile.equalsIgnoreCase(src) : false);

        // Each load failure below removes the intermediate PDF before recording its message and
        // returning false.
        Document document = new Document();
        try {
        	document.setFile(pdfFile);
        }
        catch (PDFException ex) {
            this.deleteFile(pdfFile, deleted);
            this.setError(MessageFormat.format("Could not access {0} due to pdf-related exceptions: {1}", pdfFile, ex.getMessage()));
            return false;
        }
        catch (PDFSecurityException ex) {
            this.deleteFile(pdfFile, deleted);
            this.setError(MessageFormat.format("Could not access {0} due to security issue: {1}", pdfFile, ex.getMessage()));
            return false;
        }
        catch (IOException ex) {
            this.deleteFile(pdfFile, deleted);
            String msg = ex.getMessage();
            // An empty IOException message is replaced with a hint about encryption, passwords or
            // damage.
            this.setError(MessageFormat.format("Could not access/load {0}: {1}", pdfFile, (StringUtils.isNotEmpty(msg) ? msg : "The file might be encrypted, password protected, or damaged.")));
            return false;
		}

        // first page, rendering hint 2, page boundary 2, no rotation, zoom 1
        Image image = document.getPageImage(0, 2, 2, 0f, 1.0f);
        // TYPE_INT_RGB has no alpha channel, so the PNG is fully opaque.
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bufferedImage.createGraphics();
        ImageObserver io = new ImageObserverImpl();
        g.drawImage(image, 0, 0, width, height, io);
        g.dispose();

        try {
            ImageIO.write(bufferedImage, "png", new File(dest));

        } catch (IOException ex) {
            // The failure path releases the document and PDF in the same order as the success path
            // below.
            document.dispose();
            this.deleteFile(pdfFile, deleted);
            this.setError(MessageFormat.format("Could not write to {0}: {1}", dest, ex.getMessage()));
            return false;
        }

        bufferedImage.flush();
        // The document is disposed before the PDF it was loaded from is handed to deleteFile.
        document.dispose();
        this.deleteFile(pdfFile, deleted);

		return true;
    }

	/**
	 * Builds the converter parameters: OpenOffice.org program folder, host and port,
	 * falling back to defaults where not set.
	 */
    protected Object[] generateParams() {
    	// Order is folder, host, port; "localhost" and 8100 are used when host is null or port is
    	// still -1.
    	Object[] params = new Object[3];
        params[0] = _exeFolder!=null ? _exeFolder : "C:\\Program Files (x86)\\OpenOffice.org 3\\program";
        params[1] = _host==null ? "localhost" : _host;
        params[2] = new Integer(_port==-1?8100:_port);
        
        return params;
    }
    
    private void setExeFolder(String folder) {
    	_exeFolder = folder;
    }
    
    private void setHost(String host) {
    	_host = host;
    }
    
    private void setPort(int port) {
    	_port = port;
    }
    
    private void setConverted(boolean converted) {
    	_converted = converted;
    }
    
    /**
     * Generates the thumbnail from an existing PDF file using the PDF thumbnail generator,
     * then deletes the PDF file if requested.
     * @param src
     * @param pdfFile
     * @param dest
     * @param deleted
     * @return boolean
     */
    private boolean thumbnailFromPDF(final String src, final String pdfFile, final String dest, boolean deleted) {
    	// Delegates rendering to PdfThumbnailGenerator with an empty password; the finally block
    	// runs deleteFile whether the call returns or throws. A password error is reported as
    	// protection, any other exception by its toString.
    	boolean ret = false;
    	
        PdfThumbnailGenerator pdf = new PdfThumbnailGenerator();
        try {
    		ret = pdf.thumbnailFromPDF(src, pdfFile, dest, "");
    	}
    	catch (InvalidPasswordException ex) {
    		this.setError(MessageFormat.format("{0} is password protection.", src));
    		return false;
    	}
    	catch (Exception ex) {
    		this.setError(ex.toString());
    		return false;
    	}
        finally {
        	this.deleteFile(pdfFile, deleted);
        }
        
        // A false result without an exception copies the delegate's own error message.
        if (!ret) {
    		this.setError(pdf.getError());
        }
        
        return ret;
    }
}
