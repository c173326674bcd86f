/*
 * Callback interface that receives a CategoryEvent through selectedCategoriesChanged.
 */
package com.melralix.ui.event;

import java.util.EventListener;

public interface CategoryListener extends EventListener
{
	void selectedCategoriesChanged(CategoryEvent e);
}
