/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.component.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** A series made from a map (key to value), its tuples sorted by the comparator when one is set. */
public class PlainSeries implements Series, Serializable {
  private static final long serialVersionUID = 1L;
  private transient Comparator<Tuple> comparator;
  private Tuple[] tuples = new Tuple[0];

  public void setComparator(Comparator<Tuple> comparator) {
    this.comparator = comparator;
  }

  public void setData(Map<?, ?> data) {
    List<Tuple> list = new ArrayList<Tuple>();
    for (Map.Entry<?, ?> entry : data.entrySet()) {
      list.add(new Tuple(entry.getKey(), entry.getValue()));
    }
    tuples = list.toArray(new Tuple[list.size()]);
  }

  public Tuple[] getTuples() {
    Tuple[] ret = tuples.clone();
    if (comparator != null) {
      Arrays.sort(ret, comparator);
    }
    return ret;
  }
}
