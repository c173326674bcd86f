/*
 * Defines five ways to display results (text only, thumbnail with text, thumbnail with detail,
 * tabular and gallery) as enumerated types with icon keys. toString localizes the description
 * through Info and caches the result, and getType uses it to map localized text back to a type.
 * isSupported checks the unlocalized description.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

import java.util.Iterator;

public class SupportedViewType extends EnumeratedType
{
	private static final long serialVersionUID = -6747726344136045819L;

	//Explicit view types
	private static final String VT_TEXT_ONLY = "textonly";
	private static final String VT_THUMBNAIL_TEXT = "thumbnailtext";
	private static final String VT_THUMBNAIL_DETAIL = "thumbnaildetail";
	private static final String VT_TABULAR = "tabular" ;
	private static final String VT_GALLERY = "gallery" ;

	private static final String VT_ICON_TEXT_ONLY = "ViewIconTextOnly" ;
	private static final String VT_ICON_THUMBNAIL_TEXT = "ViewIconThumbnailText" ;
	private static final String VT_ICON_THUMBNAIL_DETAIL = "ViewIconThumbnailDetail" ;
	private static final String VT_ICON_TABULAR = "ViewIconTabular" ;
	private static final String VT_ICON_GALLERY = "ViewIconGallery" ;

	public static final SupportedViewType TEXTONLY = new SupportedViewType(1, VT_TEXT_ONLY, VT_ICON_TEXT_ONLY);
	public static final SupportedViewType THUMBNAIL_TEXT = new SupportedViewType(2, VT_THUMBNAIL_TEXT, VT_ICON_THUMBNAIL_TEXT);
	public static final SupportedViewType THUMBNAIL_DETAIL = new SupportedViewType(3, VT_THUMBNAIL_DETAIL, VT_ICON_THUMBNAIL_DETAIL);
	public static final SupportedViewType TABULAR = new SupportedViewType(4, VT_TABULAR, VT_ICON_TABULAR);
	public static final SupportedViewType GALLERRY = new SupportedViewType(5, VT_GALLERY, VT_ICON_GALLERY);

	/**
	 * Initialized after the constants above, so the static block that follows can register each of
	 * them.
	 */
	private static EnumManager _enumManager = new EnumManager();

	static
	{
		_enumManager.addInstance(TEXTONLY);
		_enumManager.addInstance(THUMBNAIL_TEXT);
		_enumManager.addInstance(THUMBNAIL_DETAIL);
		_enumManager.addInstance(TABULAR);
		_enumManager.addInstance(GALLERRY);
	}

	private String _icon;
	/**
	 * Stays null until toString has run at least once.
	 */
	private String _localizedString = null;

	private SupportedViewType(int value, String desc, String icon)
	{
		super(value, desc);

		_icon = icon;
	}

	/**
	 * The skin argument is not used; the icon key is resolved as it stands.
	 */
	public String getIcon(String skin)
	{
		return Info.getDisplayString(_icon);
	}

	/**
	 * The key is icon, then "Active", then the skin, e.g. TABULAR with skin "S" resolves
	 * "ViewIconTabularActiveS".
	 */
	public String getIconActive(String skin)
	{
		return Info.getDisplayString(_icon + "Active" + skin);
	}

	public String getLocalizedString()
	{
		return _localizedString;
	}

	@Override
	public String toString()
	{
		_localizedString = Info.getDisplayString(super.toString());

		return _localizedString;
	}

	/**
	 * 
	 * @return the default enum manager for the SupportedViewType enum
	 */
	public static EnumManager getEnumManager()
	{
		return _enumManager;
	}
	
	/**
	 * Walks the types in value order and compares each localized name, which refreshes each cached
	 * string. Returns null when nothing matches.
	 */
	public static SupportedViewType getType(String localizedString)
	{
		Iterator types = _enumManager.getInstancesByValue().iterator();

		SupportedViewType type = null;

		while (types.hasNext())
		{
			type = (SupportedViewType)types.next();

			if (type.toString().equals(localizedString))
			{
				return type;
			}
		}

		return null;
	}

	/**
	 * Expects the raw description, e.g. "gallery", not the localized text.
	 */
	public static boolean isSupported(String desc)
	{
		boolean supported = false;

		try
		{
			_enumManager.getInstance(desc);

			supported = true;
		}
		catch (IllegalArgumentException ex)
		{
		}

		return supported;
	}
}
