/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.component.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A chart model that holds the series added to it. */
public class PlainModel implements ChartModel, Serializable {
  private static final long serialVersionUID = 1L;
  private final List<Series> series = new ArrayList<Series>();

  public void addSeries(Series s) {
    series.add(s);
  }

  public Series[] getSeries() {
    return series.toArray(new Series[series.size()]);
  }
}
