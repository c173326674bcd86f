/*
 * Holds two view-customization strings, chart and slider refine data, loaded from the options
 * store at construction.
 */
package com.melralix.ui.service;

import java.util.HashMap;

/**
 * Services for search view customization retrieved from system storage.
 * 
 */
public class RefineCustomizationService extends ParamSettingService {
	
	public static final String CHART_REFINEDATA = "chart_refineData";
	public static final String SLIDER_REFINEDATA = "slider_refineData";

	public RefineCustomizationService(){
		
		// Both keys are seeded with empty strings before init(), because init() only reloads keys
		// already in the map.
		if (_params == null){
			_params = new HashMap<String, Object>();
			_params.put(CHART_REFINEDATA, "");
			_params.put(SLIDER_REFINEDATA, "");
		}
		
		init();
		
	}
	
	public String getChartRefineDataKey(){
		return CHART_REFINEDATA;
	}
	
	/**
	 * The String cast holds because the inherited decode returns the stored string unchanged.
	 */
	public String getChartRefineData(){
		return _params != null ? (String)_params.get(CHART_REFINEDATA) : "";
	}
		
	public String getSliderRefineDataKey(){
		return SLIDER_REFINEDATA;
	}
	
	public String getSliderRefineData(){
		return _params != null ? (String)_params.get(SLIDER_REFINEDATA) : "";
	}
}
