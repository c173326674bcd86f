/*
 * Collects resource strings in insertion order and ignores duplicates.
 */
package com.melralix.ui.faces.ui.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResourceHolderBase implements ResourceHolder {

	private List<String> _resources = null;

	public void addResource(String resource) {
		if (_resources == null) {
			_resources = new ArrayList<String>();
		}

		if (!_resources.contains(resource)) {
			_resources.add(resource);
		}
	}

	public Collection<String> getResources() {
		// Returns null until the first addResource call, then the live list.
		return _resources;
	}
}
