/*
 * Reads a tagger configuration XML through SAX and keeps the dictionary, blacklist, focus
 * determiner and text processor settings it names. parse records the file's URL as base and
 * streams the document into this handler. startElement then picks attributes from
 * "focus_determiner" and "dictionary" elements and turns path attributes into URLs through
 * resolve, relative to that base. Results are read through the getters afterwards, and the setters
 * let callers override them. Fields are not cleared between parses.
 */
package com.ibm.dltj.ls.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SemanticTaggerConfig extends DefaultHandler {
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Sample Company 2003, 2008." + "\n\n";
	}
	
	private final static Logger logger = Logger.getLogger(SemanticTaggerConfig.class.getName());
	
	public static Logger getLogger() {
		return logger;
	}
	
	/**
	 * The URL of the file given to the last parse call; resolve uses it for relative paths, so it
	 * must be set before parsing starts.
	 */
	private URL base;
	private URL semanticDictionary;
	private URL lexicalDictionary;
	private URL genericBlacklist;
	private URL specificBlacklist;
	private URL focusDeterminerConfig;
	private String focusDeterminerClass;
	private String textProcessor;

	/**
	 * Each failure type is logged at severe level and rethrown unchanged. A setting absent from
	 * the new file keeps any value from an earlier parse or setter.
	 */
	public void parse(URL config) throws Exception {
		base = config;
		try {
			SAXParserFactory sfactory = SAXParserFactory.newInstance();
			// do not resolve external entities
			sfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = sfactory.newSAXParser();
			// try-with-resources closes the stream even when parsing fails.
			try (InputStream in = config.openStream()) {
				parser.parse(in, this);
			}
		} catch (ParserConfigurationException e) {
			logger.severe("Cannot create SAX parser: " + e.getMessage());
			throw e;
		} catch (SAXException e) {
			logger.severe("Error parsing XML file: " + e.getMessage());
			throw e;
		} catch (IOException e) {
			logger.severe("Error reading config XML file: " + e.getMessage());
			throw e;
		}
		
		// Covers both a missing focus_determiner element and one without config_file, because
		// resolve maps a missing attribute to null. In either case the configuration file itself
		// serves as the focus determiner config.
		if (focusDeterminerConfig == null) {
			focusDeterminerConfig = config;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// Matches on the qualified name, so a prefixed element name would not match. If an element
		// occurs more than once, the last occurrence wins.
		if ("focus_determiner".equals(qName)) {
			this.focusDeterminerClass = attributes.getValue("class");
			this.focusDeterminerConfig = resolve(attributes.getValue("config_file"));
		} 
		else if ("dictionary".equals(qName)) {
			this.semanticDictionary = resolve(attributes.getValue("gm_file"));
			this.lexicalDictionary = resolve(attributes.getValue("lex_file"));
			this.genericBlacklist = resolve(attributes.getValue("blacklist_file"));
			this.specificBlacklist = resolve(attributes.getValue("bw_file"));
			this.textProcessor = attributes.getValue("text_processor");
		}
	}
	
	/**
	 * Returns null for null input. With a base of .../conf/tagger.xml, "dict/x.dic" is not an
	 * absolute URL, so it becomes .../conf/dict/x.dic.
	 */
	protected URL resolve(String path) throws SAXException {
		if (path == null) {
			return null;
		}

		// try an absolute URL, then relative to the config file, then a local file path
		try {
			return new URL(path);
		} catch (MalformedURLException e) {
			try {
				// Fails when the path is not valid URI syntax or does not form an absolute URL
				// against the base; the local file fallback is then tried.
				return base.toURI().resolve(path).toURL();
			} catch (IllegalArgumentException | URISyntaxException | MalformedURLException e2) {
				try {
					// This fallback resolves against the process's working directory, not against
					// the config file.
					return new File(path).toURL();
				} catch (MalformedURLException e3) {
					// Thrown from inside startElement, this aborts the SAX parse, and parse logs
					// it and rethrows it.
					throw new SAXException("Cannot resolve path: " + path);
				}
			}
		}
	}

	public URL getSemanticDictionary() {
		return semanticDictionary;
	}

	public URL getLexicalDictionary() {
		return lexicalDictionary;
	}

	public String getFocusDeterminerClass() {
		return focusDeterminerClass;
	}

	public URL getFocusDeterminerConfig() {
		return focusDeterminerConfig;
	}

	public URL getGenericBlacklist() {
		return genericBlacklist;
	}

	public URL getSpecificBlacklist() {
		return specificBlacklist;
	}
	
	public String getTextProcessor() {
		return textProcessor;
	}

	public void setSemanticDictionary(URL semanticDictionary) {
		this.semanticDictionary = semanticDictionary;
	}

	public void setLexicalDictionary(URL lexicalDictionary) {
		this.lexicalDictionary = lexicalDictionary;
	}

	public void setGenericBlacklist(URL genericBlacklist) {
		this.genericBlacklist = genericBlacklist;
	}

	public void setSpecificBlacklist(URL specificBlacklist) {
		this.specificBlacklist = specificBlacklist;
	}

	public void setFocusDeterminerConfig(URL focusDeterminerConfig) {
		this.focusDeterminerConfig = focusDeterminerConfig;
	}

	public void setFocusDeterminerClass(String focusDeterminerClass) {
		this.focusDeterminerClass = focusDeterminerClass;
	}

	public void setTextProcessor(String textProcessor) {
		this.textProcessor = textProcessor;
	}
}
