/*
 * Contract for a view that exposes a numeric total and integer counts keyed by name.
 */
package com.melralix.ui.view;

import java.util.Map;

public interface StatisticView
{
    double getTotal();
    void setTotal(double total);

    Map<String, Integer> getViewData();
    void setViewData(Map<String, Integer> data);
}
