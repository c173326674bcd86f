/*
 * Href that pulls one named view-state parameter out of incoming parameter maps and keeps its
 * value, so that the parameter is not passed on to HrefBase.
 */
package com.melralix.ui.faces.ui.util;

import java.util.Map;

public class ViewStateHref extends HrefBase implements ViewState {

	private String _key = null;
	private String _viewState = null;

	public void setViewStateKey(String key) {
		_key = key;
	}

	public String getViewState(){
		return _viewState;
	}

	@Override
	public void addParameterMap(Map<String, Object[]> parametersMap) {
		if (parametersMap == null) {
			return;
		}

		// Only a single-valued entry is captured and removed. With no key set, no entry, or
		// several values, the map passes through unchanged and the earlier view state is kept.
		if (_key != null) {
			String[] vals = (String[])parametersMap.get(_key);
			if ((vals != null) && (vals.length == 1)) {
				_viewState = vals[0];

				parametersMap.remove(_key);
			}
		}

		super.addParameterMap(parametersMap);
	}
}
