/*
 * Gives item views shared storage for a raw data object, string parameters, type names and an
 * error message, plus lazy lookup of an options coordinator from the application scope. Operations
 * that need view-specific logic, namely update, reset, initData and getDataItem, throw
 * UnsupportedOperationException with a localized message unless a subclass overrides them.
 */
package com.melralix.ui.view;

import com.melralix.ui.dat.IOptionsCoordinator;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;

import java.util.Map;

/**
 * Base class for data consumer views.
 *
 */
public class ItemBaseView implements ItemView {

    /**
     * All fields are transient, so after Java serialization they come back null; _error then reads
     * as null rather than the empty string it starts with.
     */
    protected transient Object _data = null;
    protected transient Map<String, String> _params = null;
    private transient String _type = null;
    private transient String _viewType = null;
    private transient String _error = "";
    private transient IOptionsCoordinator _coord;

    /**
     * Updates the data of the view.
     */
    public void update(final String val, final boolean invalidate) {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }

    /**
     * Resets this iten view.
     */
    public void reset() {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }

    /**
     * Clears internally stored data for this view.
     */
    public void clear() {
        // Drops only the data object; parameters, type names and error stay as they are.
        _data = null;
    }

    public String getViewType() {
        return _viewType;
    }

    public void setViewType(final String vt) {
        _viewType = vt;
    }

    public String getType() {
        return _type;
    }

    public void setType(final String type) {
        _type = type;
    }

    public String getError() {
        return _error;
    }

    public void setError(final String error) {
        _error = error;
    }

    public String getParam(final String key) {
        if (_params == null)
            return null;

        return _params.get(key);
    }

    public Object getData() {
        return _data;
    }

    public void setData(final Object data) {
        _data = data;
    }

    public void initData(final Object data) {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }

    public Object getDataItem(final String key) {
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }

    /**
     * Gets the options coordinator.
     *
     * @return
     */
    private IOptionsCoordinator getCoord() {
        // Resolved once through the faces context and cached; since the field is transient it is
        // looked up again after deserialization.
        if (_coord == null)
            _coord = (IOptionsCoordinator) FacesContextHelper.getComponent(
                    "#{applicationScope.optCoordinator}",
                    IOptionsCoordinator.class);

        return _coord;
    }
}
