package com.melralix.ui.view.exa;

import com.melralix.ui.view.BreadCrumbItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExaBreadCrumbItem extends BreadCrumbItem {

	public ExaBreadCrumbItem(int id) {
		super(id);
	}
	/**
	 * Returns a context.
	 * 
	 * @param context
	 *            the base context.
	 * @param refined
	 *            sets refine mode.
	 * @param params
	 *            additional parameters.
	 * @return a context.
	 */
	@Override
	protected String generateContext(String context, boolean refined, Object... params) {
		try {
			// "-" marks refine mode and "+" otherwise, and "&r=..." is encoded a second time, so
			// unrefined "a b" becomes "%26r%3D%252Ba%2Bb".
			context = URLEncoder.encode((refined ? "-" : "+") + context, "UTF-8");
			return URLEncoder.encode("&r=" + context, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return ex.getMessage();
		}
	}	
	/**
	 * Returns a node id.
	 * 
	 * @param id
	 *            the base id.
	 * @param params
	 *            additional parameters.
	 * @return a node id.
	 */
	@Override
	protected String generateNodeId(String id, Object... params) {
		// The params are ignored and the id passes through unchanged.
		return id;
	}
}
