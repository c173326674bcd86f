/*
 * Converts a document file to another format by driving an OpenOffice.org office process over a
 * socket connection through its UNO API. initialContext must run first: it connects and obtains
 * the Desktop component loader, and convert throws without it. initialSettings fills the shared
 * OpenOfficeSettings with load and store property maps. convert resolves input and output types
 * from file extensions, loads the source hidden and read-only, stores it to the destination, and
 * records failures through setError instead of throwing. The loaded document stays in _storedDoc
 * until closeDoc releases it, and close drops the connection.
 */
package com.melralix.thumbnail.convert;

import com.melralix.thumbnail.context.ContextException;
import com.melralix.thumbnail.context.connect.Connector;
import com.melralix.thumbnail.context.connect.oo.BootstrapSocketConnector;
import com.melralix.thumbnail.context.connect.oo.OpenOfficeUtils;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.task.ErrorCodeIOException;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseListener;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XRefreshable;
import com.rendafen.util.doc.DocMan;
import com.rendafen.util.doc.DocType;
import com.rendafen.util.doc.DocumentSettings;
import com.rendafen.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class PDFConverter implements FileConverter {

    public static final String OO_FOLDER_DEFAULT = "C:\\Program Files (x86)\\OpenOffice.org 3\\program";

    /**
     * Shared by initialSettings, updateSettings and convert, and reset at the start of each
     * initialSettings call.
     */
    private OpenOfficeSettings _docSettings = new OpenOfficeSettings(new OpenOfficePropSettings());
    private Connector _connector = null;
    private XComponentContext _context = null;
    /**
     * Desktop service created in initialContext; convert casts it to XComponentLoader and treats
     * null as not initialized.
     */
    private Object _generator = null;
    private boolean _initialized = false;
    /**
     * Last error message; convert sets it to an empty string first, and its result is true only
     * while it stays empty.
     */
    private String _err = null;
    /**
     * Document loaded by the last convert call, kept open after conversion so closeDoc can release
     * it.
     */
    private XComponent _storedDoc = null;
    /**
     * Close listener: when asked whether closing may proceed, it disconnects the connector and
     * then vetoes the close by throwing CloseVetoException; the other two callbacks only log.
     */
    private XCloseListener _bridgeListener = new XCloseListener() {
        @Override
        public void queryClosing(EventObject eventobject, boolean flag) throws CloseVetoException {
            _connector.disconnect();
            throw new CloseVetoException();
        }

        @Override
        public void notifyClosing(EventObject eventobject) {
            Logger.log(PDFConverter.class.getName(), "Closed.");
        }

        @Override
        public void disposing(EventObject eventobject) {
            Logger.log(PDFConverter.class.getName(), "Disposed.");
        }
    };

    @Override
    public void setError(String err) {
        _err = err;
    }

    @Override
    public String getError() {
        return _err;
    }

    @Override
    public void initialContext(Object... params) throws ContextException {
        if (params == null) {
            params = getDefaultParams();
        }
        _connector = new BootstrapSocketConnector((String) params[0]);
        _context = (XComponentContext) _connector.connect(params[1], params[2]);
        if (_context != null) { //create the remote service manager ...
            try {
                XMultiComponentFactory xMCF = _context.getServiceManager();
                if (xMCF == null) {
                    throw new ContextException("Could not get OpenOffice.org service manager.");
                }
                // The Desktop service is what convert later casts to XComponentLoader to open
                // documents.
                _generator = xMCF.createInstanceWithContext("com.sun.star.frame.Desktop", _context);
            } catch (com.sun.star.uno.Exception ex) {
                throw new ContextException(ex.getMessage());
            }
            _initialized = true;
        } //otherwise an exception should be thrown
        else {
            throw new ContextException("Could not connect to OpenOffice.org context.");
        }
    }

    @Override
    public void initialSettings(Object... params) throws ContextException {
        _docSettings.reset();
        int fromPage = -1;
        int toPage = -1;
        Boolean overWrite = false;
        if (params != null && params.length > 0) {
            for (int idx = 0; idx < params.length; ++idx) {
                if (params[idx] instanceof String) {
                    String param = (String) params[idx];
                    if (param.equalsIgnoreCase("-fromPage")) {
                        fromPage = (Integer) params[++idx];
                    }
                    if (param.equalsIgnoreCase("-toPage")) {
                        toPage = (Integer) params[++idx];
                    }
                    if (param.equalsIgnoreCase("-overwrite")) {
                        overWrite = (Boolean) params[++idx];
                    }
                }
            }
        }
        if (_docSettings != null) {
            Map<String, Object> props = this.createDefaultLoadProperties();
            // A start page alone gives a one-page range: "-fromPage", 3 yields PageRange "3-3". A
            // -toPage without -fromPage is ignored.
            if (fromPage != -1) {
                if (toPage == -1) {
                    toPage = fromPage;
                }
                HashMap<String, String> filterData = new HashMap<String, String>();
                filterData.put("PageRange", fromPage + "-" + toPage);
                props.put("FilterData", filterData);
            }
            _docSettings.setLoadProperties(props);
            // Store properties are replaced only when overwrite is requested; otherwise whatever
            // the settings hold after reset is used.
            if (overWrite) {
                props = new HashMap<String, Object>();
                props.put("Overwrite", overWrite);
                _docSettings.setStoreProperties(props);
            }
        }
    }

    @Override
    public DocumentSettings getDocSettings() {
        return _docSettings;
    }

    @Override
    public boolean initialized() {
        return _initialized;
    }

    @Override
    public void close() {
        if (_connector != null) {
            _connector.disconnect();
            _connector = null;
            _context = null;
            _generator = null;
            _initialized = false;
        }
    }

    /**
     * Looks up the output type from the destination extension and the input type from the source
     * extension through the document manager, then records both files. A missing extension is
     * accepted only when the matching type is already set in the settings. An unknown output
     * extension fails, while an unknown input extension falls back to the default type. Returns
     * false with the error set on failure.
     */
    private boolean updateSettings(File src, File dest) {
        DocumentSettings settings = getDocSettings();
        DocMan docMan = settings.getDocManager();
        DocType outDocType = null;
        DocType inDocType = null;

        String ext = FilenameUtils.getExtension(dest.getName());
        if (StringUtils.isEmpty(ext)) {
            if (settings.getOutputDocType() == null) {
                setError(MessageFormat.format("The destination {0} has no extension. You need to indicate which format you want to convert to.", dest.getName()));
                return false;
            }
        } else {
            outDocType = docMan.getTypeFromExt(ext);
            if (outDocType == null) {
                setError(MessageFormat.format("The .\"{0}\" format is not supported.", ext));
                return false;
            }
            settings.setOutputDocType(outDocType);
        }

        ext = FilenameUtils.getExtension(src.getName());
        if (StringUtils.isEmpty(ext)) {
            if (settings.getInputDocType() == null) {
                setError(MessageFormat.format("The source {0} has no extension. You need to indicate which format it is.", src.getName()));
                return false;
            }
        } else {
            inDocType = docMan.getTypeFromExt(ext);
            if (inDocType == null) { //falls back to the default type
                inDocType = docMan.getDefaultType();
            }
            if (inDocType == null) {
                setError(MessageFormat.format("The .\"{0}\" format is not supported.", ext));
                return false;
            }
            settings.setInputDocType(inDocType);
        }
        //now we have both of the formats.
        settings.setInputFile(src);
        settings.setOutputFile(dest);
        return true;
    }

    @Override
    public boolean convert(String srcFilename, String destFilename) throws ConverterException {
        // Clearing the error first makes the final return reflect only this call.
        setError("");
        _storedDoc = null;
        int errorPhase = 0;
        if (_generator == null) {
            throw new ConverterException("You need to initialize the generator first.");
        }
        File src = new File(srcFilename);
        File dest = new File(destFilename);

        String sLoadUrl = "";
        String sSaveUrl = "";
        XComponent oDocToStore = null;
        try {
            if (!updateSettings(src, dest)) {
                return false;
            }
            // errorPhase tracks progress for the catch blocks: 0 while settings are resolved, 1
            // while URLs are built and the source loads, 3 while storing, 4 once the store
            // completes.
            errorPhase = 1;
            sLoadUrl = OpenOfficeUtils.toUrl(src);
            sSaveUrl = OpenOfficeUtils.toUrl(dest);

            XComponentLoader xCompLoader = OpenOfficeUtils.cast(XComponentLoader.class, _generator);
            // now load the document into OpenOffice.org
            Map<String, Object> loadProperties = _docSettings.getLoadProperties();
            // "_blank" opens the document in a new frame. The load properties from initialSettings
            // keep it hidden and read-only and may carry a PageRange filter.
            oDocToStore = xCompLoader.loadComponentFromURL(sLoadUrl, "_blank", 0, OpenOfficeUtils.toUnoProperties(loadProperties));
            if (oDocToStore == null) {
                setError(MessageFormat.format("Unexpected error: could not load {0}.", sLoadUrl));
                return false;
            }
            // Refreshing is optional: only components that support XRefreshable are refreshed
            // before storing.
            XRefreshable refreshable = OpenOfficeUtils.cast(XRefreshable.class, oDocToStore);
            if (refreshable != null) {
                refreshable.refresh();
            }
            errorPhase = 2;
            errorPhase = 3;
            // The loaded component's document family is passed to the settings before the store
            // properties are read. A null store map is reported as an unsupported target format.
            _docSettings.setStoreDocFamily(OpenOfficeUtils.getDocFamily(oDocToStore));
            Map<String, Object> storeProperties = _docSettings.getStoreProperties();
            if (storeProperties == null) {
                setError(MessageFormat.format("The required format has not been supported: {0}", destFilename));
                return false;
            }
            XStorable xStorable = OpenOfficeUtils.cast(XStorable.class, oDocToStore);
            PropertyValue[] props = OpenOfficeUtils.toUnoProperties(storeProperties);
            // writting the output file
            xStorable.storeToURL(sSaveUrl, props);
            errorPhase = 4;
        } catch (IOException ex) {
            String msg = "";
            if (errorPhase == 0) {
                msg = MessageFormat.format("Source path {0} is invalid: {1}", srcFilename, ex.getMessage());
            } else if (errorPhase == 1) {
                msg = MessageFormat.format("Could not load {0}: {1}", sLoadUrl, ex.getMessage());
            } else if (errorPhase == 2) {
                msg = MessageFormat.format("Destination path {0} is invalid: {1}", destFilename, ex.getMessage());
            } else if (errorPhase == 3) {
                msg = MessageFormat.format("Could not save {0}: {1}", sSaveUrl, ex.getMessage());
            } else {
                msg = MessageFormat.format("Unknown exception when converting {0}: {1}", srcFilename, ex.getMessage());
            }
            setError(msg);
            return false;
        } catch (com.sun.star.lang.IllegalArgumentException ex) {
            setError(MessageFormat.format("Source path {0} is illegal, {1}: {2}", sLoadUrl, getPhaseDescription(errorPhase), ex.getMessage()));
            return false;
        } catch (ErrorCodeIOException ex) {
            setError(MessageFormat.format("Converting exception {0}, {1}: Error code {2} - {3}", srcFilename, getPhaseDescription(errorPhase), ex.ErrCode, ex.getMessage()));
            return false;
        } catch (com.sun.star.uno.Exception ex) {
            setError(MessageFormat.format("Converting exception {0}, {1}: {2} - {3}", srcFilename, getPhaseDescription(errorPhase), ex.getClass().getName(), ex.getMessage()));
            return false;
        } finally {
            // Runs on every exit, including failures after the load, so closeDoc can still release
            // a loaded document.
            if (oDocToStore != null) {
                _storedDoc = oDocToStore;
            }
        }
        // True unless some step set a non-empty error.
        return StringUtils.isEmpty(_err);
    }

    @Override
    public void closeDoc() {
        if (_storedDoc == null) {
            return;
        }
        XCloseable xCloseable = OpenOfficeUtils.cast(XCloseable.class, _storedDoc);
        if (xCloseable != null) {
            try {
                xCloseable.close(true);
                _storedDoc = null;
            } catch (com.sun.star.util.CloseVetoException ex) {
            }
        } else {
            XComponent xComp = OpenOfficeUtils.cast(XComponent.class, _storedDoc);
            xComp.dispose();
        }
    }

    /**
     * Phase labels for the UNO exception handlers, matching the errorPhase values set in convert;
     * 4 and above fall to the default.
     */
    private String getPhaseDescription(int errorPhase) {
        switch (errorPhase) {
            case 0:
                return "Source path is invalid";
            case 1:
                return "Could not load source file";
            case 2:
                return "Destination path is invalid";
            case 3:
                return "Could not save to the destination";
            default:
                return "Unknown error";
        }
    }

    /**
     * Builds a raw property map with a PageRange filter plus hidden, read-only loading; from 2 and
     * to 4 give PageRange "2-4".
     */
    public static HashMap generateProperties(int from, int to) {
        HashMap filterData = new HashMap();
        filterData.put("PageRange", from + "-" + to);

        HashMap props = new HashMap();
        props.put("Hidden", Boolean.TRUE);
        props.put("FilterData", filterData);
        props.put("ReadOnly", Boolean.TRUE);
        props.put("UpdateDocMode", (short) 0);

        return props;
    }

    private Map<String, Object> createDefaultLoadProperties() {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Hidden", Boolean.TRUE);
        props.put("ReadOnly", Boolean.TRUE);
        return props;
    }

    /**
     * Converts a property map to a UNO PropertyValue array and recurses into nested maps, which
     * become nested arrays. For example, {"Hidden"=true, "FilterData"={"PageRange"="1-2"}} yields
     * two entries, and the second holds a one-element array. Keys must be Strings, and the order
     * follows the map's iteration order.
     */
    protected PropertyValue[] toPropertyValues(Map properties) {
        PropertyValue[] propertyValues = new PropertyValue[properties.size()];
        int i = 0;
        for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object value = entry.getValue();
            if (value instanceof Map) {
                Map subProperties = (Map) value;
                value = toPropertyValues(subProperties);
            }
            PropertyValue tmp = new PropertyValue();
            tmp.Name = (String) entry.getKey();
            tmp.Value = value;

            propertyValues[i++] = tmp;
        }
        return propertyValues;
    }

    /**
     * Used by initialContext when it is given null: the default program folder, then the host and
     * port strings that are passed to connect.
     */
    protected Object[] getDefaultParams() {
        Object[] params = new Object[3];
        params[0] = OO_FOLDER_DEFAULT;
        params[1] = "localhost";
        params[2] = "8100";
        return params;
    }
}
