/*
 * Builds a single-series chart model from a list of categories, keyed by category name with each
 * positive count as value, and keeps the original list and the sum of all counts. getDataItem
 * turns a tuple index string back into its category through the tuple key in the model. Tuples are
 * ordered by TupleComparator on the part of each key before its last space.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.Category;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.openfaces.component.chart.PlainModel;
import org.openfaces.component.chart.PlainSeries;
import org.openfaces.component.chart.Series;
import org.openfaces.component.chart.Tuple;

/**
 * Class for chart data.
 *
 */
public class RefineChartView extends ChartView {

    private transient TupleComparator _comparator = new TupleComparator();

    public RefineChartView(final String chartType) {
        setViewType(chartType);
    }

    /**
     * {@inheritDoc}
     */
    public void initData(final Object data) {
        if (data == null || !(data instanceof Collection))
            return;

        final List<Category> cats = (List) data;
        final double total = getTotal(cats);

        Category[] arr = cats.toArray(new Category[cats.size()]);
        // Entries go into any map getViewData already holds; when it returns null the map is made
        // inside the loop, so an empty list leaves model, data and total unset.
        Map<String, Integer> chartData = getViewData();
        for (final Category cat : arr) {
            if (chartData == null)
                chartData = new HashMap<String, Integer>();

            // Categories with zero or negative count stay off the chart but still add to the
            // total.
            final int cnt = cat.getCount();
            if (cnt > 0) {
                // For AnnotatedTimeLine the first entry put gets ", 0, 1" and later ones ", 11,
                // 31", e.g. 2008 then 2009 become "2008, 0, 1" and "2009, 11, 31"; outside the
                // timeline a repeated name replaces the earlier count.
                if (getViewType().equals("AnnotatedTimeLine"))
                    chartData.put(cat.getName() + (chartData.size() == 0 ? ", 0, 1" : ", 11, 31"), cnt);
                else
                    chartData.put(cat.getName(), cnt);
            }
        }

        if (chartData != null) {
            final PlainSeries series = new PlainSeries();
            series.setComparator(_comparator);
            series.setData(chartData);

            final PlainModel model = new PlainModel();
            setModel(model);
            model.addSeries(series);

            // The unchanged category list is stored because getDataItem searches it by name.
            setData(data);
            setTotal(total);
        }
    }

    private double getTotal(final List<Category> cats) {
        double total = 0.0;

        for (final Category cat : cats)
            total += cat.getCount();

        return total;
    }

    /**
     * {@inheritDoc}
     */
    public Object getDataItem(String key) {
        final Tuple tuple = getTuple(key);
        if (tuple == null)
            return null;

        // The tuple key is the chart map key, so a timeline key still carries its suffix and is
        // matched against both suffixed forms.
        key = tuple.getKey().toString();
        final List<Category> cats = (List) getData();

        final boolean timeLine = getViewType().equals("AnnotatedTimeLine");
        for (final Category cat : cats) {
            if (cat.getName().equals(key)
                    || (timeLine && (key.equals(cat.getName() + ", 0, 1") || key.equals(cat.getName() + ", 11, 31"))))
                return cat;
        }

        return null;
    }

    /**
     * Gets the tuple popup from the series.
     *
     * @param key
     * @return
     */
    private Tuple getTuple(final String key) {
        if (StringUtils.isEmpty(key))
            return null;

        final Series[] modelSeries = getModel().getSeries();
        if (modelSeries == null || modelSeries.length == 0)
            return null;

        assert modelSeries.length == 1;

        final Tuple[] tuples = modelSeries[0].getTuples();
        if (tuples == null || tuples.length == 0)
            return null;

        // The key is a tuple position, e.g. "2" returns the third tuple; a non-numeric key makes
        // parseInt throw NumberFormatException, and a position past the end gives null.
        final int idx = Integer.parseInt(key);
        return idx < tuples.length ? tuples[idx] : null;
    }

    /**
     * Gets the key to retrieve sorted data from chart view.
     *
     * @param val
     * @return
     */
    public static String getKey(final String val) {
        // Cuts at the last space, e.g. "2008, 0, 1" gives "2008, 0," while "2008" is returned
        // whole.
        int idx = val.lastIndexOf(" ");
        if (idx != -1)
            return val.substring(0, idx);
        return val;
    }

    //---------------------------------------------------------------------
    // Inner class for comparison
    //---------------------------------------------------------------------
    /**
     * Comparison for keys.
     *
     */
    private static class TupleComparator implements Comparator<Tuple> {

        /**
         * {@inheritDoc}
         */
        public int compare(final Tuple g1, final Tuple g2) {
            final String key1 = getKey((String) g1.getKey());
            final String key2 = getKey((String) g2.getKey());

            // Two all-digit keys compare as numbers, so "9" sorts before "10"; otherwise the order
            // is case-insensitive text.
            if (StringUtils.isNumeric(key1) && StringUtils.isNumeric(key2)) {
                final int num1 = Integer.parseInt(key1);
                final int num2 = Integer.parseInt(key2);
                return num1 == num2 ? 0 : (num1 < num2 ? -1 : 1);
            }
            return key1.compareToIgnoreCase(key2);
        }
    }
}
