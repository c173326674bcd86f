/*
 * Named result view that can carry a refine filter string. Three shared predefined instances
 * exist, and toString shows the display string looked up for the name.
 */
package com.melralix.ui.view;

import com.melralix.ui.util.Info;

import java.io.Serializable;

public class RefinedView implements Serializable
{
  public final static RefinedView ITEMS_ALL =
    new RefinedView("SearchResults");

  /**
   * The only predefined view with a filter; the other two get null from the one-argument
   * constructor.
   */
  public final static RefinedView ITEMS_LATESTREVISION =
    new RefinedView("LatestRevision",
      " corporate/tree:Top/Matrix/LatestRevision/True");

  public final static RefinedView TIMELINE =
    new RefinedView("Timeline");

  private String _name;
  private String _refineFilter;

  public RefinedView(String name)
  {
    _name = name;
    _refineFilter = null;
  }

  public RefinedView(String name, String refineFilter)
  {
    _name = name;
    _refineFilter = refineFilter;
  }

  public String getRefineFilter()
  {
    return _refineFilter;
  }

  /**
   * Changes the instance in place, so calling it on a static constant affects every user of that
   * constant.
   */
  public void setRefineFilter(String refineFilter)
  {
    _refineFilter = refineFilter;
  }

  public String toString()
  {
    return Info.getDisplayString(_name);
  }
}
