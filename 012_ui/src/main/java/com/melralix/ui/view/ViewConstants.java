/*
 * Markup fragments that wrap dialog error text in an "errors" span.
 */
package com.melralix.ui.view;

public class ViewConstants {
	
	public static final String MARKUP_DLG_ERROR_BEGIN = "<span class=\"errors\">";
	public static final String MARKUP_DLG_ERROR_END = "</span>";
}
