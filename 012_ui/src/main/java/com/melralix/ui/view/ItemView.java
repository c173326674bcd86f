package com.melralix.ui.view;

import java.io.Serializable;

/**
 * Views are Serializable, so any field that cannot be serialized has to be transient, as
 * ItemBaseView does.
 */
public interface ItemView extends Serializable {

    /**
     * Gets the error.
     *
     * @return
     */
    String getError();

    /**
     * Sets error into the view.
     *
     * @param error
     */
    void setError(String error);

    /**
     * Gets the parameter from this view.
     *
     * @param key
     * @return
     */
    String getParam(String key);

    /**
     * Gets inner data from this view.
     *
     * @return
     */
    Object getData();

    /**
     * Sets the data in this view in the raw form.
     *
     * @param val
     */
    void setData(Object val);

    /**
     * Initializes the view with the data.
     *
     * @param data
     */
    void initData(Object data);

    /**
     * Gets the data item by the key given.
     *
     * @param key
     * @return
     */
    Object getDataItem(String key);

}
