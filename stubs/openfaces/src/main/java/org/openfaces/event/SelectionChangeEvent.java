/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/** The selection of a component (e.g. the tab of a TabSet) changed. */
public class SelectionChangeEvent extends FacesEvent {
  private static final long serialVersionUID = 1L;
  private final Object oldIndex;
  private final Object newIndex;

  public SelectionChangeEvent(UIComponent component, Object oldIndex, Object newIndex) {
    super(component);
    this.oldIndex = oldIndex;
    this.newIndex = newIndex;
  }

  public Object getOldIndex() {
    return oldIndex;
  }

  public Object getNewIndex() {
    return newIndex;
  }

  /** Listeners are bound as method expressions, not as listener objects. */
  public boolean isAppropriateListener(FacesListener listener) {
    return false;
  }

  public void processListener(FacesListener listener) {
  }
}
