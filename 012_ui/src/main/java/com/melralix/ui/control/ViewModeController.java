/*
 * Supplies icons, labels and actions for five view modes, and resolves the search controller bound
 * to "#{exaSearch}" on each call. The icon getters return the active icon for the view type stored
 * in the adapter's preference and the regular icon for the others, both chosen by the preference's
 * skin. Labels come from the enum's toString, and actions forward the chosen type to the
 * controller's onView. When the controller is missing, actions do nothing and icon getters return
 * null; a missing item adapter also makes icon getters return null.
 */
package com.melralix.ui.control;

import com.melralix.ui.control.xml.XmlSearchController;
import com.melralix.ui.domain.SupportedViewType;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.util.FacesContextHelper;

import java.io.Serializable;

public class ViewModeController implements Serializable {
	public String getIconViewModeTextOnly() {
		return getIcon(SupportedViewType.TEXTONLY);
	}

	public String getIconViewModeThumbnailText() {
		return getIcon(SupportedViewType.THUMBNAIL_TEXT);
	}

	public String getIconViewModeThumbnailDetail() {
		return getIcon(SupportedViewType.THUMBNAIL_DETAIL);
	}

	public String getIconViewModeColumns() {
		return getIcon(SupportedViewType.TABULAR);
	}

	public String getIconViewModeGallery() {
		return getIcon(SupportedViewType.GALLERRY);
	}

	public String getStringViewModeTextOnly() {
		return getString(SupportedViewType.TEXTONLY);
	}

	public String getStringViewModeThumbnailText() {
		return getString(SupportedViewType.THUMBNAIL_TEXT);
	}

	public String getStringViewModeThumbnailDetail() {
		return getString(SupportedViewType.THUMBNAIL_DETAIL);
	}

	public String getStringViewModeColumns() {
		return getString(SupportedViewType.TABULAR);
	}

	public String getStringViewModeGallery() {
		return getString(SupportedViewType.GALLERRY);
	}

	public void onViewTextOnly() {
		onViewMode(SupportedViewType.TEXTONLY);
	}

	public void onViewThumbnailText() {
		onViewMode(SupportedViewType.THUMBNAIL_TEXT);
	}

	public void onViewThumbnailDetail() {
		onViewMode(SupportedViewType.THUMBNAIL_DETAIL);
	}

	public void onViewColumns() {
		onViewMode(SupportedViewType.TABULAR);
	}

	public void onViewGallery() {
		onViewMode(SupportedViewType.GALLERRY);
	}

	private void onViewMode(SupportedViewType vt) {
		XmlSearchController exaSearch = (XmlSearchController) FacesContextHelper
				.getComponent("#{exaSearch}", XmlSearchController.class);

		// Without a resolvable search controller, the click is ignored.
		if (exaSearch != null) {
			exaSearch.onView(vt);
		}
	}

	private String getIcon(SupportedViewType vt) {
		XmlSearchController exaSearch = (XmlSearchController) FacesContextHelper
				.getComponent("#{exaSearch}", XmlSearchController.class);

		if (exaSearch != null) {
			EnumItemAdapter selectItems = exaSearch.getItemAdapter();

			if (selectItems != null) {
				Settings prefer = selectItems.getPreference();

				// Enum identity comparison: if the preference holds TABULAR,
				// getIconViewModeColumns returns the active icon and the other four getters return
				// regular ones.
				String icon = (prefer.getViewType() == vt) ? vt
						.getIconActive(prefer.getSkin()) : vt
						.getIcon(prefer.getSkin());
				return icon;
			}
		}

		return null;
	}

	private String getString(SupportedViewType vt) {
		return vt.toString();
	}
}
