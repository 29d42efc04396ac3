/*
 * Places an XSLT stylesheet between a SAX reader and a downstream handler. The reader's content
 * and lexical events feed a transformer handler built from the stylesheet, and the transformed
 * output is delivered as SAX events to the given handler. The class holds no state, and
 * setupTransform must run before the reader starts parsing.
 */
package com.ibm.dltj.builder;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helper class for managing Xalan transformer handlers.
 *
 */
final class XalanHandler {
	private static final String PROPERTIES_LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";

	/**
	 * Private constructor, do not use
	 */
	private XalanHandler() {

	}

	static void setUseXalanSYstemProperties() {
		// FIXME: need to do
	}

	static void setupTransform(XMLReader reader, DefaultHandler dictParser,
			String styleSheet) throws TransformerFactoryConfigurationError,
			TransformerConfigurationException, SAXNotRecognizedException,
			SAXNotSupportedException {
		Log.logMsg("apply.xslt", styleSheet);

		// The cast needs the JAXP default transformer factory to support SAX; otherwise it throws
		// ClassCastException.
		SAXTransformerFactory transFactory = (SAXTransformerFactory) TransformerFactory
				.newInstance();

		TransformerHandler tHandler = transFactory
				.newTransformerHandler(new StreamSource(styleSheet));
		// dictParser receives the stylesheet's output, not the raw input document.
		tHandler.setResult(new SAXResult(dictParser));

		// Making the transformer the lexical handler as well lets comments and CDATA boundaries
		// reach the stylesheet.
		reader.setProperty(PROPERTIES_LEXICAL_HANDLER, tHandler);
		reader.setContentHandler(tHandler);
	}

}
