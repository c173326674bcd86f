/*
 * Contract for collecting resource strings and reading them back.
 */
package com.melralix.ui.faces.ui.resource;

import java.util.Collection;

public interface ResourceHolder {

	public void addResource(String resource);

	public Collection<String> getResources();
}
