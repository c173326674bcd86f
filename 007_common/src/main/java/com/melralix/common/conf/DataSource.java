package com.melralix.common.conf;

import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Data Source Object. Contains source information.
 */
@Deprecated
public class DataSource {
    public String sourceName; // Name of this particular data source
    public boolean active; // flag to set if service should be run against the data source
    public String sourceDisplayName; // name to display in UI
    public String sourceUser;
    public String sourcePass;
    public URI sourceRoot; // Root to search from
    public URI renditionRoot; // directory to place and retrieve renditions.
    public int documentQueueLimit;
    public long documentQueueWait;
    public boolean indexEngineProcessing; // whether index engine should process on this source
    public boolean processDeletes;
    public String profileCardBaseURL;
    public String previewBaseURL;
    public String downloadLinkBaseURL;
    public String pathStringToReplace;
    public String pathReplacementString;
    public FileFilter fileFilter; // filter to select objects for processing/indexing
    public long period;
    public Properties scannerProperties; // properties to pass to the source scanner
    public String scannerConstructorClass;
    public String deleterConstructorClass;
    public Properties deleterProperties;
    public Properties[] customPreFilters;
    public Properties[] customPostFilters;
    public FileType[] fileTypes;

    {
        // These defaults are applied before any constructor body runs. A source starts inactive,
        // skips index-engine processing and does process deletes.
        active = false;
        indexEngineProcessing = false;
        processDeletes = true;
        pathStringToReplace = "";
        pathReplacementString = "";
        // The default filter accepts every file, so nothing is excluded until a filter is set.
        fileFilter = new FileFilter() { // default file filter will accept all file objects
                    @Override
                    public boolean accept(File pathname) {
                        return true;
                    }
                };
        // 600000 = 10 × 60 × 1000.
        period = 600000;
        // Empty arrays rather than null, so callers can iterate without a null check unless the
        // fields are reassigned.
        customPreFilters = new Properties[0];
        customPostFilters = new Properties[0];
    }

    public void setSourceRoot(String UriString) {
        try {
            this.sourceRoot = new URI(UriString.replaceAll(" ", "%20"));
        } catch (URISyntaxException ex) {
            Logger.getLogger(DataSource.class.getName()).error(ex);
        } catch (Exception ex) {
            Logger.getLogger(DataSource.class.getName()).error(ex);
        }
    }

    public void setRenditionRoot(String UriString) {
        try {
            this.renditionRoot = new URI(UriString.replaceAll(" ", "%20"));
        } catch (URISyntaxException ex) {
            Logger.getLogger(DataSource.class.getName()).error(ex);
        } catch (Exception ex) {
            Logger.getLogger(DataSource.class.getName()).error(ex);
        }
    }

    public Object[] getCustomPreFilters() {
        return this.customPreFilters;
    }

    public Object[] getCustomPostFilters() {
        return this.customPostFilters;
    }

    public Object getSourceScannerConstructor() throws ClassNotFoundException, NoSuchMethodException {
        // Returns the stored class name as is, and no class lookup happens here.
        return this.scannerConstructorClass;
    }

    public Object getSourceDeleterConstructor() throws ClassNotFoundException, NoSuchMethodException {
        return this.deleterConstructorClass;
    }
}
