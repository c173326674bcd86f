/*
 * Holds the state of one chart: its model, a map of integer values by name, a total, colors, a 3D
 * flag and a selection string. clear empties the map in place and drops the model; the total,
 * colors, flag and selection keep their values.
 */
package com.melralix.ui.view;

import com.melralix.ui.util.Info;

import java.util.Map;

import org.openfaces.component.chart.ChartModel;

public class ChartView extends ItemBaseView implements StatisticView {

	public static final String CHART_ANNOTATED_TIMELINE = "AnnotatedTimeLine";

	/**
	 * Transient fields are not serialized, so after deserialization the map and model are null and
	 * the total is 0.
	 */
	private transient Map<String, Integer> _viewData = null;

	private transient ChartModel _model = null;
	private transient double _total;
	private String _colors;
	/**
	 * Defaults to true; ChartViewMgr.addView overwrites it with the manager's configured value.
	 */
	private boolean _is3D = true;
	private String _selection = "";

	public ChartView() {
		super();
	}

	@Override
	public void clear() {
		super.clear();
		if (_viewData != null)
			_viewData.clear();

		_model = null;
	}

	public String getColors() {
		return _colors;
	}

	public void setColors(String colors) {
		_colors = colors;
	}

	public boolean isChart3D() {
		return _is3D;
	}

	public void setChart3D(boolean is3D) {
		_is3D = is3D;
	}

	public String getSelection() {
		return _selection;
	}

	public void setSelection(String selection) {
		_selection = selection;
	}

	public ChartModel getModel() {
		return _model;
	}

	public void setModel(ChartModel model) {
		_model = model;
	}

	public double getTotal() {
		return _total;
	}

	public void setTotal(double total) {
		_total = total;
	}

	public String getTooltip() {
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	public Map<String, Integer> getViewData() {
		return _viewData;
	}

	public void setViewData(Map<String, Integer> viewData) {
		_viewData = viewData;
	}

	public boolean exists(String name) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
