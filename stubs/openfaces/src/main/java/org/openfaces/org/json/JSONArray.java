/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.org.json;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of JSON values. */
public class JSONArray {
  final List<Object> values = new ArrayList<Object>();

  public int length() {
    return values.size();
  }

  public Object get(int index) throws JSONException {
    if (index < 0 || index >= values.size()) {
      throw new JSONException("JSONArray[" + index + "] not found.");
    }
    return values.get(index);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < values.size(); i++) {
      sb.append(i > 0 ? "," : "").append(JSONObject.quoteValue(values.get(i)));
    }
    return sb.append(']').toString();
  }
}
