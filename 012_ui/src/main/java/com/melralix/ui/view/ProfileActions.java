/*
 * Supplies a view-actions list of two fixed select items, Download and Preview, set when the
 * object is constructed.
 */
package com.melralix.ui.view;

import java.util.Arrays;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Represents the item actions.
 *
 */
public class ProfileActions extends ViewActions {

    public ProfileActions() {
        final List<SelectItem> actions = Arrays.asList(
                new SelectItem("Download"), new SelectItem("Preview"));
        setViewActions(actions);
    }
}
