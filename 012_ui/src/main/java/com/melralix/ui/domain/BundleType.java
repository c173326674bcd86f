/*
 * Enumerated type whose display text is its description looked up through Info.getDisplayString.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

public class BundleType extends EnumeratedType {
    protected BundleType(int value, String desc) {
	super(value, desc);
    }
    public String getOperString() {
	return Info.getDisplayString(getDescription());
    }
    public String toString() {
        return getOperString();
    }

}
