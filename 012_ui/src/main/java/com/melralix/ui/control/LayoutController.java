/*
 * Switches the results page between no refine column, a refine column on the left, and one on the
 * right. The constructor reads the layout from the exaSearch preference and applies it to the
 * view. Each listener stores the new layout in the preference, saves it through exaSearch and sets
 * the column classes of the main panel grid. The icon getters choose the active icon for whichever
 * layout the preference currently holds.
 */
package com.melralix.ui.control;

import com.melralix.ui.control.xml.XmlSearchController;
import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.SupportedLayoutType;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.view.HitViewsTabular;

import java.io.Serializable;

import javax.faces.component.html.HtmlPanelGrid;

/**
 * layout controller/delegate class
 * 
 */
public class LayoutController implements Serializable
{
	/**
	 * Layout chosen in this view; it matches the preference after construction or after a listener
	 * call.
	 */
	private EnumeratedType	_selectedLayout;

	public LayoutController()
	{
		// the following is to preserve previous layout selected
		XmlSearchController exaSearch = (XmlSearchController) FacesContextHelper.getComponent("#{exaSearch}", XmlSearchController.class);
		// Reapplies the stored layout so that a new instance starts with the columns the user last
		// chose.
		if (exaSearch != null)
		{
			Settings prefer = exaSearch.getPreference();
			if (prefer != null)
			{
				_selectedLayout = prefer.getLayout();
				// make sure the layout reflects the selected one
				updateLayout(_selectedLayout.getValue());
			}
		}
	}

	public EnumeratedType getSelectedLayout()
	{
		return _selectedLayout;
	}
	public void setSelectedLayout(EnumeratedType selectedLayout)
	{
		this._selectedLayout = selectedLayout;
	}

	public String getIconLayoutOff()
	{
		return getIcon(SupportedLayoutType.OFF);
	}
	public String getIconLayoutLeft()
	{
		return getIcon(SupportedLayoutType.LEFT);
	}
	public String getIconLayoutRight()
	{
		return getIcon(SupportedLayoutType.RIGHT);
	}

	public String getStringLayoutOff()
	{
		return getString(SupportedLayoutType.OFF);
	}
	public String getStringLayoutLeft()
	{
		return getString(SupportedLayoutType.LEFT);
	}
	public String getStringLayoutRight()
	{
		return getString(SupportedLayoutType.RIGHT);
	}

	//
	// Listeners
	//
	public void onLayoutLeft()
	{
		// Each listener pairs a layout instance with its int constant: the instance goes into the
		// preference, and the constant picks the column classes.
		onLayoutChanged(SupportedLayoutType.LEFT);
		updateLayout(SupportedLayoutType.LAYOUT_LEFT);
	}
	public void onLayoutRight()
	{
		onLayoutChanged(SupportedLayoutType.RIGHT);
		updateLayout(SupportedLayoutType.LAYOUT_RIGHT);
	}
	public void onLayoutOff()
	{
		onLayoutChanged(SupportedLayoutType.OFF);
		updateLayout(SupportedLayoutType.LAYOUT_OFF);
	}
	/**
	 * update (visually) with the changed layout
	 * 
	 * @param layout
	 */
	private void updateLayout(int layout)
	{
		// Looks up the grid by the client id fs:view-main-content; when the current view has no
		// such component, nothing changes.
		HtmlPanelGrid comp = (HtmlPanelGrid) FacesContextHelper.findComponent("fs:view-main-content");
		if (comp == null)
			return;
		// Column classes are listed in column order, e.g. LAYOUT_LEFT gives
		// refine-column,main-column so refine comes first; an unknown value leaves the classes as
		// they are.
		switch (layout)
		{
		case SupportedLayoutType.LAYOUT_OFF: // hide refine
			comp.setColumnClasses("main-column");
			break;
		case SupportedLayoutType.LAYOUT_RIGHT: // show right refine
			comp.setColumnClasses("main-column,refine-column");
			break;
		case SupportedLayoutType.LAYOUT_LEFT: // show left refine
			comp.setColumnClasses("refine-column,main-column");
			break;
		default:
			break;
		}
	}
	/**
	 * update the layout selected and the view preference
	 * 
	 * @param lt
	 */
	private void onLayoutChanged(SupportedLayoutType lt)
	{
		// Without the exaSearch bean, the selected layout is not changed either.
		XmlSearchController exaSearch = (XmlSearchController) FacesContextHelper.getComponent("#{exaSearch}", XmlSearchController.class);
		if (exaSearch != null)
		{
			// set selected layout:
			setSelectedLayout(lt);

			// update preference:
			EnumItemAdapter itemAdapter = exaSearch.getItemAdapter();
			if (itemAdapter != null)
			{
				Settings prefer = itemAdapter.getPreference();
				if (prefer != null)
				{
					// update preference as well:
					prefer.setLayout(_selectedLayout);

					// Saves the changed preference, then hands it to the hit view so the tabular
					// view picks up the new layout.
					exaSearch.updatePreference();

					// update view with the new preference:
					HitViewsTabular hitViews = exaSearch.getHitView();
					if (hitViews != null)
					{
						hitViews.setContext(prefer);
					}
				}
			}
		}
	}
	//
	// helper funcs
	//
	private String getIcon(SupportedLayoutType lt)
	{
		XmlSearchController search = (XmlSearchController) FacesContextHelper.getComponent("#{exaSearch}", XmlSearchController.class);
		if (search != null)
		{
			Settings prefer = search.getPreference();
			// Compares by reference, so the active icon appears only when the preference holds
			// this same layout instance.
			String icon = (prefer != null && prefer.getLayout() == lt) ? lt.getIconActive() : lt.getIcon();
			return icon;
		}
		return null;
	}

	private String getString(SupportedLayoutType lt)
	{
		return lt.toString();
	}

}
