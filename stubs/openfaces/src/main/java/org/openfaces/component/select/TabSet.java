/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.component.select;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/** A row of tabs; it keeps the index of the selected tab. */
public class TabSet extends UIComponentBase {
  public static final String COMPONENT_TYPE = "org.openfaces.TabSet";
  public static final String COMPONENT_FAMILY = "org.openfaces.TabSet";

  private int selectedIndex = 0;

  public String getFamily() {
    return COMPONENT_FAMILY;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  @Override
  public Object saveState(FacesContext context) {
    return new Object[] {super.saveState(context), selectedIndex};
  }

  @Override
  public void restoreState(FacesContext context, Object state) {
    Object[] values = (Object[]) state;
    super.restoreState(context, values[0]);
    selectedIndex = (Integer) values[1];
  }
}
