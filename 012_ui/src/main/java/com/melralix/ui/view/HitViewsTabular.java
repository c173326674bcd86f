/*
 * Keeps the state of one page of hit results: the hit view list, a gallery list built from it, the
 * result size and match count, the CSS column classes, the active presentation and a fixed pair of
 * refined views. Callers fill the hit views with setHitViewList and call updateGallery to rebuild
 * the gallery from them. They then read getHitViewsList, which picks the tabular or gallery list
 * by the int view type. setContext pushes the preference view type and layout into each hit view,
 * and getFormatedSize renders the size with a plus when more matches exist than were kept.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.SupportedLayoutType;
import com.melralix.ui.domain.SupportedViewType;
import com.melralix.ui.domain.preference.Settings;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the hit views for tabular and gallery presentation.
 */
public class HitViewsTabular implements Serializable {

    private static final long serialVersionUID = 2557617102410823498L;

    public final static int VT_TABULAR = 1;

    public final static int VT_GALLERY = 2;

    public static String getDefaultColumnClasses() {
        return "hit-column-body-thumbnail, hit-column-body-title, hit-column-body-date, hit-column-body-size, hit-column-body-actions";
    }

    /**
     * Sets the column classes matching the view type; the gallery keeps its current classes.
     * 
     * @param hitView
     * @param vt
     */
    public static void updateTableClasses(final HitViewsTabular hitView, final SupportedViewType vt) {
        // TEXTONLY and TABULAR set fixed classes, GALLERRY leaves the current classes in place,
        // and any other view type gets the thumbnail plus left-body pair; the enum here is not
        // mapped to the int constants above.
        if (vt == SupportedViewType.TEXTONLY)
            hitView.setColumnClasses("hit-column-body-text");
        else if (vt == SupportedViewType.TABULAR)
            hitView.setColumnClasses(getDefaultColumnClasses());
        else if (vt != SupportedViewType.GALLERRY)
            hitView.setColumnClasses("hit-column-body-thumbnail, hit-column-body-left");
    }

    private String _columnClasses = null;
    private List<Object> _hitViews = null;
    private List<Object> _gallery = null;

    private int _sz;
    private int _nMatches;
    /**
     * Starts as gallery, so getHitViewsList returns the gallery list until setViewType(VT_TABULAR)
     * is called.
     */
    private int _viewType = VT_GALLERY;
    private String _galleryCaption;
    private List<RefinedView> _refinedViews = Arrays.asList(RefinedView.ITEMS_ALL, RefinedView.ITEMS_LATESTREVISION);
    private int _curRefinedViewIndex = 0;

    /**
     * @return the _columnClasses
     */
    public String getColumnClasses() {
        return _columnClasses;
    }

    /**
     * @param columnClasses the _columnClasses to set
     */
    public void setColumnClasses(final String columnClasses) {
        _columnClasses = columnClasses;
    }

    /**
     * @return the _viewType
     */
    public int getViewType() {
        return _viewType;
    }

    public void setViewType(final int viewType) {
        _viewType = viewType;
    }

    /**
     * @return the _galleryCaption
     */
    public String getGalleryCaption() {
        return _galleryCaption;
    }

    /**
     * @param galleryCaption the _galleryCaption to set
     */
    public void setGalleryCaption(final String galleryCaption) {
        _galleryCaption = galleryCaption;
    }

    /**
     * @return the _refinedViews
     */
    public List<RefinedView> getRefinedViews() {
        return _refinedViews;
    }

    public int getCurRefinedViewIndex() {
        return _curRefinedViewIndex;
    }

    public void setCurRefinedViewIndex(final int idx) {
        _curRefinedViewIndex = idx;
    }

    public RefinedView getRefinedView(final int idx) {
        if (_refinedViews == null)
            return null;

        if (idx >= _refinedViews.size())
            return null;

        return _refinedViews.get(idx);
    }

    /**
     * Linear scan returning the first element whose id matches, or null; each element visited is
     * cast to HitView.
     */
    public HitView getHitView(final int id) {
        if (_hitViews == null)
            return null;

        for (final Object obj : _hitViews) {
            final HitView hitView = (HitView) obj;
            if (hitView.getId() == id)
                return hitView;
        }

        return null;
    }

    public List<Object> getHitViews() {
        return _hitViews;
    }

    /**
     * Any view type other than VT_TABULAR yields the gallery list, which stays null until
     * updateGallery has run.
     */
    public List<Object> getHitViewsList() {
        if (getViewType() == VT_TABULAR)
            return _hitViews;
        else
            return _gallery;
    }

    public void setHitViewList(final List<Object> hitViews) {
        _hitViews = hitViews;
    }

    /**
     * Updates the gallery with the items.
     */
    public void updateGallery() {
        if (_gallery == null)
            _gallery = new ArrayList<Object>();
        else
            clearGallery();

        // The gallery gets one element, the hit view list object itself rather than its items;
        // calling again clears first, so it holds one entry after each call.
        _gallery.add(_hitViews);
    }

    /**
     * @return the sz
     */
    public int getSize() {
        return _sz;
    }

    /**
     * @param sz the sz to set
     */
    public void setSize(final int sz) {
        _sz = sz;
    }

    /**
     * @return the nMatches
     */
    public int getNMatches() {
        return _nMatches;
    }

    /**
     * @param matches the nMatches to set
     */
    public void setNMatches(final int matches) {
        _nMatches = matches;
    }

    public String getFormatedSize() {
        // {0,number} groups digits by the default locale, e.g. size 1000 with 1500 matches gives
        // "1,000+" in an English locale, while equal counts get no plus.
        String formatedSize = MessageFormat.format("{0,number}", _sz);
        if (_sz < _nMatches) {
            formatedSize = formatedSize + "+";
        }

        return formatedSize;
    }

    private void clearGallery() {
        if (_gallery != null)
            _gallery.clear();
    }

    public void setContext(final Settings prefer) {
        if (_hitViews == null)
            return;

        // Placed after the null check, so with no hit views the method returns without reading the
        // preferences.
        final SupportedViewType vwType = (SupportedViewType) prefer.getViewType();
        final SupportedLayoutType layout = (SupportedLayoutType) prefer.getLayout();

        for (final Object obj : _hitViews) {
            final HitView hitView = (HitView) obj;
            hitView.updateContext(vwType, layout);
        }
    }
}
