package com.melralix.ui.control.xml;

import com.melralix.ui.control.Controller;
import com.melralix.ui.domain.StructuredDocument;

/**
 * XMLController is a controller which is responsible to parse the xml document
 * and put the data in the ModelObject.
 */
public interface XMLController extends Controller
{
	/**
	 * Gives the controller the document that parsing fills with data.
	 */
	void setDocument(final StructuredDocument doc);
}
