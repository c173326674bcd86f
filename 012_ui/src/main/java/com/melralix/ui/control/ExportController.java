/*
 * Backs the export dialog: it finds the exaSearch search controller lazily, edits export settings
 * on the adapter preference, and writes the current hits as CSV through MetaCSVExportService.
 * Setters mark the controller as changed, and onExport pushes the edited settings into the live
 * preference only when the delegate accepts the update. export moves the search to the first hit
 * when the preference asks for that and sets the page size to the export count. It then fetches,
 * writes and clears the hits, and restores the old position and page size in a finally block. All
 * fields are transient, so after deserialization they are looked up again and the flag starts
 * false.
 */
package com.melralix.ui.control;

import com.melralix.ui.control.xml.XmlSearchController;
import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.HitsPerPage;
import com.melralix.ui.domain.StringArray;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.service.ExportService;
import com.melralix.ui.service.MetaCSVExportService;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

/**
 * Popup control controller/delegate implementation class 
 * 
 */
public class ExportController implements Serializable {
    /**
     * Cached exaSearch bean, null until getDelegate first runs; the preference below is cached the
     * same way.
     */
    private transient SearchControllerBase _delegate = null;
    private transient Settings _prefer = null;
    /**
     * Set true by any setter; onExport saves only when it is true.
     */
    private transient boolean _updated = false;


    public ExportController() {
    }

    public SearchControllerBase getDelegate() {
        if (_delegate == null) {
            _delegate = (SearchControllerBase) FacesContextHelper.getComponent("#{exaSearch}", SearchControllerBase.class);
        }
        return _delegate;
    }

    /**
     * Returns the adapter-side Settings, not getDelegate().getPreference(): the setters write
     * here, and onExport copies this object into the live preference.
     */
    public Settings getPreference() {
        if (_prefer == null) {
            _prefer = getDelegate().getAdapterPreference();
        }
        return _prefer;
    }
    
    public String getDlgError() {
        return getDelegate().getDlgError();
    }
    
    public void setDlgError(String error) {
        getDelegate().setDlgError(error);
    }

    public int getNumExported() {
        // -1 marks an unset count, e.g. a stored -1 yields Settings.NUM_EXPORTED while a stored 25
        // is returned as is.
        int num = getPreference().getNumExported();
        // default
        return (num != -1) ? num : Settings.NUM_EXPORTED;
    }
    public void setNumExported(int numExported) {
        getPreference().setNumExported(numExported);
        _updated = true;
    }

    public boolean isNotAskBeforeExported() {
        // Reads the delegate's live preference, whereas the setter writes to the adapter
        // preference returned by getPreference.
        return getDelegate().getPreference().isNotAskBeforeExported();
    }
    public void setNotAskBeforeExported(boolean val) {
        getPreference().setNotAskBeforeExported(val);
        _updated = true;
    }

    public int getPosSettingsExport() {
        return getDelegate().getPreference().getPosSettingsExport();
    }
    public void setPosSettingsExport(int val) {
        getPreference().setPosSettingsExport(val);
        _updated = true;
    }
    
    //
    // LISTENERS
    public void onError() {
        // Shown through the delegate's dialog error, which export blanks at its start.
        setDlgError("Number of exports should be numeric!");
    }

    public void onExport(ActionEvent event) {
        // updatePreferenceData must succeed before the live preference takes the edited values, so
        // a failed store leaves the live settings as they were.
        if (_updated && getDelegate().updatePreferenceData(getPreference())) {
            getDelegate().getPreference().update(getPreference());
        }
    }
    
    /**
     * 
     * @param writer
     * @param filename
     */
    public void export(PrintWriter writer, String filename) {
        // clear any errors:
        setDlgError("");
        
        SearchControllerBase delegate = getDelegate();
        if (delegate == null) {
            return;
        }
        
        // Export may temporarily move the search to the first hit (when posSettingsExport is 1)
        // and set the page size to numExported. The old values are kept here and put back after the
        // export, whether or not it succeeds.
        int oldFirstHit = delegate.getCriteria().getFirstHit();
        boolean changedFirstHit = false;
        boolean changedFullHits = false;
        Settings prefer = delegate.getPreference();
        EnumeratedType oldFullHits = prefer.getFullHits();
        // From-start exports reset the first hit to 0 and record it for the finally block, e.g.
        // viewing from hit 40 exports from 0 and then returns to 40.
        if (prefer.getPosSettingsExport() == Settings.POS_SETTINGS_EXPORT_FROMSTART) {
            if (oldFirstHit != 0) {
                delegate.getCriteria().setFirstHit(0);
                changedFirstHit = true;
            }
        }
        // Same default rule as getNumExported, but read from the live preference.
        int numExported = (prefer.getNumExported() != -1) ? prefer.getNumExported() : Settings.NUM_EXPORTED;
        // The page size is swapped only when it differs: with 10 per page and 100 to export,
        // HitsPerPage(100, null) is set and the old 10 is put back in finally.
        if (oldFullHits.getValue() != numExported) {
            prefer.setFullHits(new HitsPerPage(numExported, null));
            changedFullHits = true;
        }
        // A new service is made for each call, and the export field list of the live preference is
        // passed to it as its parameter.
        ExportService service = new MetaCSVExportService();
        StringArray param = prefer.getExportFields();
        service.setParam(param);
        try {
            // Fetched after the first-hit and page-size changes above and before finally puts them
            // back.
            Object obj = getExportData();
            service.export(writer, obj);
            // clear the exported XMLHit data:
            clearExportData(obj);
            obj = null;
            service = null;
        } catch (IOException ex) {
            // Only IOException is reported here; other exceptions propagate, but finally still
            // restores the first hit and page size.
            Logger.reportError(FacesContextHelper.getFacesContext(), ex.getMessage(), true);
        } finally {
            if (changedFirstHit) {
                getDelegate().getCriteria().setFirstHit(oldFirstHit);
            }
            if (changedFullHits) {
                prefer.setFullHits(oldFullHits);
            }
        }
    }

    /**
     * Casts the delegate to XmlSearchController; subclasses can override this together with
     * clearExportData to supply other data.
     */
    protected Object getExportData() {
        return ((XmlSearchController) getDelegate()).getHits();
    }

    /**
     * Empties each XMLHit and then the list itself; a null result is ignored.
     */
    protected void clearExportData(Object obj) {
        if (obj == null) {
            return;
        }
        assert (obj instanceof List);
        List<XMLHit> hits = (List<XMLHit>) obj;
        for (XMLHit hit : hits) {
            hit.clear();
        }
        hits.clear();
    }

}
