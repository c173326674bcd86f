/*
 * Routes document previews: hits whose ExaHitView reports isExaleadPreview go to media preview
 * processing, and all others go to the inherited handling.
 */
package com.melralix.ui.control.exa;

import com.melralix.ui.control.PreviewController;
import com.melralix.ui.view.HitView;
import com.melralix.ui.view.exa.ExaHitView;

import javax.faces.component.UIOutput;

@SuppressWarnings("unused")
public class ExaPreviewController extends PreviewController {

	@Override
	protected void updatePreview(String previewUrl) {
		// A UIOutput is created on first use, so getDocPreview is non-null in both branches.
		if (getDocPreview() == null) {
			setDocPreview(new UIOutput());
		}

		HitView hitView = getViewItem();

		// Exalead previews are displayed as media previews.
		if (hitView instanceof ExaHitView
				&& ((ExaHitView) hitView).isExaleadPreview()) {
			processMediaPreview(previewUrl);
		} else {
			super.updatePreview(previewUrl);
		}
	}
}
