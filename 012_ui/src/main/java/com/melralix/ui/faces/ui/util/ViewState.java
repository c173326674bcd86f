/*
 * Lets a holder be told which parameter carries view state, and report the captured value.
 */
package com.melralix.ui.faces.ui.util;

public interface ViewState {

	public void setViewStateKey(String key);

	public String getViewState();

}
