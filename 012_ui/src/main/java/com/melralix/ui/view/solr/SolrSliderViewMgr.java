/*
 * Chooses the slider view: view names containing "date", ignoring case, get
 * SolrRefineSliderViewDate, and all others a plain RefineSliderView.
 */
package com.melralix.ui.view.solr;

import com.melralix.ui.view.RefineSliderView;
import com.melralix.ui.view.SliderViewMgr;

public class SolrSliderViewMgr 
extends SliderViewMgr 
{

	@Override
	protected RefineSliderView newInstance(String view, String type) {
		if (view.toLowerCase().indexOf("date") != -1)
			return new SolrRefineSliderViewDate(type);
		else
			return new RefineSliderView(type);
	}

}
