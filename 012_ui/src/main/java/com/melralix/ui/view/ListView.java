package com.melralix.ui.view;

import com.melralix.ui.domain.Category;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.apache.commons.lang.StringUtils;

/**
 * Class to store the data for lists.
 *
 */
public class ListView extends ItemBaseView {

    private Category _selected = null;
    private CategoryConverter _catConverter = new CategoryConverter();

    /**
     * Converter for the categories to get back an appropriate category by a string data.
     *
     */
    public class CategoryConverter implements Converter, Serializable {

        /**
         * Gets the category from the selected value.
         */
        public Object getAsObject(final FacesContext context, final UIComponent comp,
                final String value) {
            if (StringUtils.isEmpty(value))
                return null;

            // Strips the " (count)" suffix written by getAsString, e.g. "Books (12)" becomes
            // "Books". Only the last " (" is taken as the suffix, so a name containing "("
            // is kept whole.
            final int idx = value.lastIndexOf(" (");
            return getDataItem(idx != -1 ? value.substring(0, idx) : value);
        }

        /**
         * Gets string representation of data item.
         */
        public String getAsString(final FacesContext context, final UIComponent comp, final Object value) {
            assert value instanceof Category;

            if (value == null)
                return null;

            return ((Category) value).getName() + " (" + ((Category) value).getCount() + ")";
        }
    }

    /**
     * Gets the converter for the categories.
     *
     * @return
     */
    public CategoryConverter getCategoryConverter() {
        return _catConverter;
    }

    /**
     * Resets this data view.
     */
    @Override
    public void reset() {
        _selected = null;
    }

    /**
     * Gets the selected category.
     *
     * @return
     */
    public Category getSelected() {
        return _selected;
    }

    /**
     * Sets the selected category.
     *
     * @param selected
     */
    public void setSelected(final Category selected) {
        _selected = selected;
    }

    @Override
    public void initData(final Object data) {
        clear();

        // The selected name is captured before clearing so the same category can be selected again
        // in the new data. It is reselected only if it still exists and isStated.
        final String name = _selected != null ? _selected.getName() : "";
        _selected = null;

        if (data == null)
            return;

        assert data instanceof Collection;

        // descend through single-child levels
        List<Category> items = (List<Category>) data;
        // Data must be a List of Category. While a level has exactly one category with children,
        // its children replace it. A level with more than one child is sorted in place.
        while (items.size() == 1) {
            final Category cat = items.get(0);
            final List<Category> temp = cat.getCategoriesList(1);
            if (temp != null && temp.size() > 0) {
                if (temp.size() > 1)
                    Collections.sort(temp);
                items = temp;
            } else
                break;
        }
        _data = items;

        if (StringUtils.isNotEmpty(name)) {
            final Category cur = (Category) getDataItem(name);
            if (cur != null && cur.isStated())
                _selected = cur;
        }
    }

    public Collection<Category> getItems() {
        if (_data == null)
            return null;

        return (Collection<Category>) _data;
    }

    @Override
    public Object getDataItem(String key) {
        if (_data == null)
            return null;

        final List<Category> items = (List<Category>) _data;
        for (final Category cat : items) {
            // Exact, case-sensitive name match; the first match wins.
            if (cat.getName().equals(key))
                return cat;
        }

        return null;
    }
}
