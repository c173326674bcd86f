/*
 * Serializable contract for objects that carry a long actions value.
 */
package com.melralix.ui.domain;

import java.io.Serializable;

public interface Actions extends Serializable {
	public long getActions();

	public void setActions(long actions);

}
