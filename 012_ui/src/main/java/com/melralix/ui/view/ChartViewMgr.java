/*
 * Manages chart views whose settings are read and written by parameter name. initData refreshes or
 * creates one view per item key from an XMLDocument. save stores the item keys and the 3D flag
 * through the options coordinator. addView copies the 3D flag into each added view.
 */
package com.melralix.ui.view;

import com.melralix.ui.dat.IOptionsCoordinator;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.xml.XMLDocument;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.Info;

import java.text.MessageFormat;
import java.util.List;

public class ChartViewMgr extends ConfiguredComViewMgr {

	private transient String _chartTypeParam;
	private transient String _chart3DParam;

	public ChartViewMgr() {
		super();
	}

	public String getChartTypeParam() {
		return _chartTypeParam;
	}

	public void setChartTypeParam(String chartTypeParam) {
		_chartTypeParam = chartTypeParam;
	}

	/**
	 * Boolean.parseBoolean returns false for null or any value other than "true" (ignoring case).
	 */
	public boolean isChart3D() {
		return Boolean.parseBoolean(getConfig(_chart3DParam));
	}

	public void setChart3D(boolean is3D) {
		setConfig(_chart3DParam, String.valueOf(is3D));
	}

	public void setChart3DParam(String chart3DParam) {
		_chart3DParam = chart3DParam;
	}

	@Override
	public void initData(Object data) {
		assert (data instanceof XMLDocument);

		XMLDocument doc = (XMLDocument) data;
		int cnt = _items.size();
		for (int idx = 0; idx < cnt; idx++) {
			// An existing view is cleared and keeps its type as the key. A missing view is created
			// with the configured chart type and added through addView, so it also gets the 3D
			// flag.
			ItemBaseView view = getView(idx);
			String key;
			if (view != null) {
				key = view.getType();
				view.clear();
			} else {
				key = getKey(idx);
				view = new RefineChartView(getConfig(_chartTypeParam));
				view.setType(key);
				addView(view);
			}
			List<Category> cats = doc.getCategory(key, false);
			if (cats != null)
				view.initData(cats);
		}
	}

	/**
	 * The parameter names come from positions 0 and 2 of _params. param holds the name being
	 * written, so MsgNoParam names the one that failed. The finally block closes the coordinator
	 * once it has been obtained.
	 */
	@Override
	public void save() {
		IOptionsCoordinator coord = getCoord();
		if (coord == null) {
			setError(Info.getDisplayString("MsgAccessDatabase"));
			return;
		}
		String param = "";
		try {
			assert (_params.size() >= 3);
			param = _params.get(0);
			coord.setParameterString(param, getItemKeysList(), false);
			param = _params.get(2);
			coord.setParameterString(param, getConfig(_chart3DParam), false);
		} catch (ObjectNotFoundException ex) {
			setError(MessageFormat.format(Info
					.getDisplayString("MsgNoParam"), param));
		} catch (DataStoreException ex) {
			setError(ex.getMessage());
		} finally {
			coord.close();
		}
	}

	@Override
	public void addView(ItemBaseView view) {
		super.addView(view);
		((ChartView) view).setChart3D(isChart3D());
	}
}
