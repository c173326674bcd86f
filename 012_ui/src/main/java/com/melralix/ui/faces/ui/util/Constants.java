/*
 * Shared string constants, including an ampersand already escaped for HTML.
 */
package com.melralix.ui.faces.ui.util;

public class Constants {
	public final static String EMPTY_STRING = "";
	public final static String AMPERSAND = "&amp;";
}
