package com.melralix.ui.view;

import java.util.ArrayList;
import java.util.List;

/**
 * View class to store categories for multi selection.
 *
 */
public class MultiSelectCategoryView extends CategoryView {

    /**
     * Transient, so this is null after deserialization until resetContext or updateContext sets
     * it. toString needs it non-null.
     */
    private transient List<String> _selected = new ArrayList<String>();

    /**
     * Instantiates the view with the name given.
     *
     * @param name
     */
    public MultiSelectCategoryView(final String name) {
        super(name);
    }

    @Override
    protected void reset() {
        _updated = false;
    }

    /**
     * Gets the selected categories.
     *
     * @return
     */
    public List<String> getSelectedCats() {
        return _selected;
    }

    /**
     * Sets the selected categories and marks the view as updated.
     *
     * @param selected
     */
    public void setSelectedCats(final List<String> selected) {
        _selected = selected;
        _updated = true;
    }

    @Override
    public void resetContext() {
        reset();
        _selected = getCategories(_param);
    }

    @Override
    public void updateContext(final String param) {
        // reset clears _updated, and then setSelectedCats sets it again. After updateContext the
        // view counts as updated, while resetContext leaves it false.
        reset();
        setSelectedCats(getCategories(param));
        _param = param;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final String cat : _selected) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append(cat);
        }
        return sb.toString();
    }

    protected List<String> getCategories(final String param) {
        // param must be non-null. String.split drops trailing empty entries but keeps inner ones,
        // e.g. "a,,b" gives "a", "", "b". toString joins with "," again.
        final String[] temp = param.split(",");
        final List<String> cats = new ArrayList<String>();
        for (int idx = 0; idx < temp.length; idx++)
            cats.add(temp[idx]);
        return cats;
    }
}
