package com.ixsavel.xmpp;

import com.ixsavel.utils.Logger;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses a stanza string into a DOM document (BlockUnBlockContact reads the block list with it).
 */
public class XMLParser {

	/**
	 * Returns null when the text is not well-formed XML.
	 */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Logger.errorLog("XMLParser = " + e.getMessage());
			return null;
		}
	}
}
