package com.rendafen.util.xml.dom;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Permet le parsing d'un fichier XML ou d'une chaine XML
 * 
 * 
 */
public abstract class XmlDomBaseParse implements XmlDomParse {
	/**
	 * Liste de racines XML accueillant le contenu
	 */
	protected List<String> xpathes;

	/**
	 * Constructeur initialisant la liste des xpathes
	 */
	public XmlDomBaseParse() {
		super();
		// Must exist before addRoot, which is why the one-argument constructor calls this() first.
		xpathes = new ArrayList<String>();
	}

	/**
	 * Constructeur ajoutant une xpath
	 * 
	 * @param xPath
	 *            xpath
	 */
	public XmlDomBaseParse(String xPath) {
		this();
		addRoot(xPath);
	}

	/**
	 * Ajoute une xPath dans la liste des chemins possibles de r&eacute;cup&eacute;ration des
	 * informations
	 * 
	 */
	public final void addRoot(String xPath) {
		// Duplicates and null are kept, in the order they were added.
		xpathes.add(xPath);
	}

	/**
	 * Converti une chaine XML en un document manipulable avec jdom
	 * 
	 * @param stream
	 *            Chaine XML a analyser
	 * @return Le document correspondant, null si la chaine est vide
	 * @throws JDOMException
	 *             L'analyse du contenu a generee une exception
	 * @throws IOException
	 *             La chaine XML n'est pas valide
	 */
	public Document getDoc(final String stream) throws JDOMException,
			IOException {
		// Null and empty input both give null; a whitespace-only string still reaches the parser.
		if (stream != null && !stream.isEmpty()) {
			SAXBuilder sb = new SAXBuilder();
			// Les entites externes ne sont pas resolues
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			StringReader sr = new StringReader(stream);
			// Throws JDOMException on malformed input, before the reader is closed.
			Document doc = sb.build(sr);
			sr.close();
			sr = null;
			sb = null;
			return doc;
		} else {
			return null;
		}
	}

	/**
	 * Analyse une chaine xml avec l'algorithme d&eacute;fini
	 * 
	 * @param stream
	 *            Chaine XML a analyser
	 * @param params
	 *            Param&egrave;tres de l'algorithme
	 * @return Ressultat de l'algorithme, true si la chaine est vide
	 * @throws JDOMException
	 *             Probleme de parsing
	 * @throws IOException
	 *             Probleme d'entrees/sorties
	 * @throws IllegalArgumentException
	 *             Param&egrave;tres de l'algorithme invalides
	 */
	public Object parse(final String stream, final Object params)
			throws JDOMException, IOException, IllegalArgumentException {
		Document doc = getDoc(stream);

		if (doc == null) {
			// Null or empty input returns Boolean true instead of a parse result, so callers must
			// check the type before casting.
			return true;
		} else {
			// parseDocument only ever receives a non-null document.
			return parseDocument(doc, params);
		}
	}

	/**
	 * Applique l'algorithme au document
	 * 
	 * @param doc
	 *            Document a analyser
	 * @param params
	 *            Param&egrave;tres de l'algorithme
	 * @return Ressultat de l'algorithme
	 */
	protected abstract Object parseDocument(final Document doc,
			final Object params) throws JDOMException, IOException,
			IllegalArgumentException;
}
