package com.melralix.ui.domain.xml;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Wraps the text value of one XML element as a matching word; the version argument is not used.
 */
public class XMLMatchingword implements Serializable {

	public XMLMatchingword(Element elm,String ver) {
		_word = elm.getValue();
	}
	public String getWord() {
		return _word;
	}


	private String _word = null;
}
