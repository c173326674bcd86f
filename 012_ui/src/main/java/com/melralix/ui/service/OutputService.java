/*
 * Writes a query result, or a fixed failure text, to a servlet output stream.
 */
package com.melralix.ui.service;

import javax.servlet.ServletOutputStream;

public class OutputService {

	public static void output(String results, ServletOutputStream out) throws Exception {
		// A null result and an empty result both get the failure text.
		if(results != null && results.length() != 0)
			out.print(results);
		else
			out.print("The query was failed.");
	}
}
