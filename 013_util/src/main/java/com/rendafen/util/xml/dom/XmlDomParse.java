package com.rendafen.util.xml.dom;

import java.io.IOException;
import java.io.Serializable;

import org.jdom.JDOMException;

/**
 * Interface impl&eacute;ment&eacute;e par les classes permettant de r&eacute;cup&eacute;rer l'information
 * dans un document XML
 * 
 * 
 */
public interface XmlDomParse extends Serializable {
	/**
	 * The base implementation keeps duplicates and null paths.
	 */
	public void addRoot(String xPath);

	/**
	 * The base implementation returns Boolean true for null or empty input.
	 */
	public Object parse(final String stream, final Object params)
			throws JDOMException, IOException, IllegalArgumentException;
}
