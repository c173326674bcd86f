/*
 * Two navigation directions, backward and forward, for viewing documents. Both constants go into a
 * manager when the class loads. Each keeps a display-string key for its icon and resolves it
 * through Info on each call, choosing a disabled variant by the key's prefix.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

/**
 * Navigator item types available in the
 * search screen.  Forward or
 * backward navigation is available for doc
 * viewing
 *
 */
public class ItemNavigator extends BundleType {
	public static final int NAV_BACKWARD = 0;
	public static final int NAV_FORWARD = 1;

	/**
	 * These are display-string keys, not image paths; Info.getDisplayString maps them at call
	 * time.
	 */
	private static final String NAV_ICON_BACKWARD = "HitViewPreviousImageUrl";
	private static final String NAV_ICON_BACKWARD_DISABLE = "HitViewPreviousDisabledImageUrl";
	private static final String NAV_ICON_FORWARD = "HitViewNextImageUrl";
	private static final String NAV_ICON_FORWARD_DISABLE = "HitViewNextDisabledImageUrl";

	public static final ItemNavigator BACKWARD =
			new ItemNavigator(NAV_BACKWARD, "Previous", NAV_ICON_BACKWARD);
	public static final ItemNavigator FORWARD =
			new ItemNavigator(NAV_FORWARD, "Next", NAV_ICON_FORWARD);
	private String _icon;

	/**
	 * This field and the static block come after BACKWARD and FORWARD; static fields initialize in
	 * textual order, so moving the block above the constants would register nulls.
	 */
	static private final EnumeratedType.EnumManager _enumManager =
						new EnumeratedType.EnumManager();

	static {
		_enumManager.addInstance(BACKWARD);
		_enumManager.addInstance(FORWARD);
	}


	private ItemNavigator(int value, String desc, String icon) {
		super(value, desc);
		_icon = icon;
	}

	public String getIcon() {
		return Info.getDisplayString(_icon);
	}

	/**
	 * BACKWARD's key starts with "HitViewPrevious" and gets the previous-disabled key; any other
	 * key gets the next-disabled one.
	 */
	public String getIconDisable() {
		return Info.getDisplayString(
				_icon.startsWith("HitViewPrevious") ? 
						NAV_ICON_BACKWARD_DISABLE : 
						NAV_ICON_FORWARD_DISABLE);
	}

	public static EnumeratedType.EnumManager getEnumManager(){
		return _enumManager;
	}

}
