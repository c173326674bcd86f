/*
 * Defines the three layouts for the refine panel (off, right and left), each with a description
 * key and an icon key. The icons are resolved to display strings through Info. All three are
 * registered with the enum manager when the class loads.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

public class SupportedLayoutType extends BundleType
{
	public static final int LAYOUT_OFF = 0;
	public static final int LAYOUT_RIGHT = 1;
	public static final int LAYOUT_LEFT = 2;

	private static final String LAYOUT_ICON_OFF = "LayoutIconOff" ;
	private static final String LAYOUT_ICON_RIGHT = "LayoutIconRight" ;
	private static final String LAYOUT_ICON_LEFT = "LayoutIconLeft" ;
	
	//Explicit layout types
	public static final SupportedLayoutType OFF = new SupportedLayoutType(LAYOUT_OFF, "refineOff", LAYOUT_ICON_OFF);
	public static final SupportedLayoutType RIGHT = new SupportedLayoutType(LAYOUT_RIGHT, "refineRight", LAYOUT_ICON_RIGHT);
	public static final SupportedLayoutType LEFT = new SupportedLayoutType(LAYOUT_LEFT, "refineLeft", LAYOUT_ICON_LEFT);
	

	private String _icon;
	
	private static final EnumManager _enumManager;
	
	//create in static constructor
	static
	{
		_enumManager = new EnumManager();

		_enumManager.addInstance(OFF);
		_enumManager.addInstance(RIGHT);
		_enumManager.addInstance(LEFT);
	}
	
	private SupportedLayoutType(int value, String desc, String icon)
	{
		super(value,  desc);

		_icon = icon;
	}
	
	public String getIcon()
	{
		return Info.getDisplayString(_icon);
	}

	/**
	 * Appends "Active" to the icon key, e.g. "LayoutIconRight" becomes "LayoutIconRightActive",
	 * before resolving it.
	 */
	public String getIconActive()
	{
		return Info.getDisplayString(_icon + "Active");
	}
	
	/**
	 * 
	 * @return the default enum manager for the SupportedLayoutType enum
	 */
	public static EnumManager getEnumManager()
	{
		return _enumManager;
	}
	
}
