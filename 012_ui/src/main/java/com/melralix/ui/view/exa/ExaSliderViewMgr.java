/*
 * Picks the refine slider view to create, giving a date slider whenever the view name contains
 * "date" in any case.
 */
package com.melralix.ui.view.exa;

import com.melralix.ui.view.RefineSliderView;
import com.melralix.ui.view.RefineSliderViewDate;
import com.melralix.ui.view.SliderViewMgr;

public class ExaSliderViewMgr extends SliderViewMgr {

  @Override
  protected RefineSliderView newInstance(final String view, final String type) {
  		// Substring match after lowercasing, so "modifiedDate" selects the date slider.
  		if (view.toLowerCase().indexOf("date") != -1) {
  			return new RefineSliderViewDate(type);
  		}  		
	    return new RefineSliderView(type);
  }

}
