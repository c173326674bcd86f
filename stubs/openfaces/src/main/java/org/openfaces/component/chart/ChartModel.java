/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.component.chart;

/** The data a chart shows: one or more series. */
public interface ChartModel {
  Series[] getSeries();
}
