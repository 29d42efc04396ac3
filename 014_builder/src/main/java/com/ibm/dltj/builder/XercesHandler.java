/*
 * Builds a namespace-aware SAX reader that validates against XML Schema and routes error, entity
 * and DTD callbacks to the given handler. Schema locations and whether to go on after fatal errors
 * come from the build context. getXMLReader leaves the content handler unset, so one must be
 * installed before parsing, for example by XalanHandler.setupTransform. getDocumentBuilder returns
 * a plain default DOM builder.
 */
package com.ibm.dltj.builder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helper class for managing Xerces parsers.
 * 
 */
public final class XercesHandler {
    
    private static final String PROP_EXT_SCHEMA_LOC = "http://apache.org/xml/properties/schema/external-schemaLocation";
    
    private static final String PROP_NONS_SCHEMA_LOC = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";
    
    private static final String PROP_BUFF_SIZE = "http://apache.org/xml/properties/input-buffer-size";
    
    /**
     * 8 * 1024 gives an input buffer of 8192 units.
     */
    private static final int BUFF_SIZE = 8 * 1024;
    
    private static final String FEATURES_VALIDATION_SCHEMA = "http://apache.org/xml/features/validation/schema";
    
    private static final String FEATURES_FATAL_CONTINUE = "http://apache.org/xml/features/continue-after-fatal-error";
    

    private XercesHandler() {
    }
    
    static void setUseXercesSystemProperties() {
        // FIXME: need to do
    }

    /**
     * Each call creates a new factory, parser and reader, so nothing is shared between readers.
     */
    static XMLReader getXMLReader(DefaultHandler dictParser, BuildContext context)
    throws FactoryConfigurationError, ParserConfigurationException,
    SAXException {

        SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setNamespaceAware(true);
        // Validation is only switched to XML Schema at the validation-schema feature below; on its
        // own this flag means DTD validation.
        spfactory.setValidating(true);
        
        SAXParser parser = spfactory.newSAXParser();

        XMLReader reader = parser.getXMLReader();
        
        // Parse errors reach the handler's error, warning and fatalError callbacks, so the handler
        // decides whether parsing stops.
        reader.setErrorHandler(dictParser);
        reader.setEntityResolver(dictParser);
        reader.setDTDHandler(dictParser);
        
        reader.setFeature(FEATURES_VALIDATION_SCHEMA, true);
        
        // The feature is only set when the context allows it, so by default the parser stops after
        // the first fatal error.
        if ( context.isContinueOnFatalError() ) {
            reader.setFeature(FEATURES_FATAL_CONTINUE, true);
        }

        /* Set the schema locations given by the build context. */
        if ( context.hasNoNameSpaceSchema() ) {
        	reader.setProperty(PROP_NONS_SCHEMA_LOC, context.getNoNameSpaceSchema());
        }
        
        if ( context.hasExternalSchema() ) {
        	reader.setProperty(PROP_EXT_SCHEMA_LOC, context.getExternalSchema());
        }
        
        // Must be set before parsing starts for the buffer size to apply.
        reader.setProperty(PROP_BUFF_SIZE, new Integer(BUFF_SIZE));
        
        return reader;
    }

    /**
     * Create a DocumentBuilder from the default factory.
     */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
    {
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	return factory.newDocumentBuilder();
    }    

}
