/*
 * Href whose incoming parameter map is filtered before it is stored. Excluded names are dropped
 * and fixed include values are forced in, after which ViewStateHref extracts the view-state
 * parameter and the rest goes to HrefBase.
 */
package com.melralix.ui.faces.ui.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParameterizedHref extends ViewStateHref {

	private List<String> _inherit = null;
	private List<String> _exclude = null;
	private Map<String, String> _include = null;

	public List<String> getInherit() {
		return _inherit;
	}

	public void setInherit(List<String> inherit) {
		_inherit = inherit;
	}

	public List<String> getExclude() {

		return _exclude;
	}

	public void setExclude(List<String> exclude) {
		_exclude = exclude;
	}

	public Map<String,String> getInclude() {
		return _include;
	}

	public void setInclude(Map<String, String> include) {
		_include = include;
	}

	@Override
	public void addParameterMap(Map<String, Object[]> parametersMap) {
		if (parametersMap == null) {
			return;
		}

		if (_exclude != null) {
			Iterator<String> i = _exclude.iterator();
			while (i.hasNext()){
				String key = i.next();
				parametersMap.remove(key);
			}
		}

		if (_include != null) {
			Set<String> keys = _include.keySet();
			for (String key : keys) {
				String val = _include.get(key);
				parametersMap.put(key, new String[] {val});
			}
		}

		super.addParameterMap(parametersMap);
	}
}
