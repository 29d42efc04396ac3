package com.ibm.dltj.builder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * XmlOptions can be used as the application event handler for a SAX parser that 
 * is processing an XML file containing build options appropriate to partially
 * or fully instantiate a {@link BuildContext} instance.
 * <p>
 * The root element of the document containing the options should be <b>options</b>.
 * </p>
 * <p>
 * Here is an example:
 * </p>
 * <pre>
<?xml version="1.0" encoding="UTF-8"?>
<options>
    <buildtype>ispel</buildtype>
	<stylesheet>ISpell/Ispell2OODLDA.xsl</stylesheet>
	<input>ooo/asian.xlf</input>
	<dictionary>ooo/asian.dlda</dictionary>
	<omit>false</omit>
	<schema>ooo/ISpell.xsd</schema>
	<format>UTF-8</format>
	<reverse>true</reverse>
	<loadjar>true</loadjar>
	<genjar>false</genjar>
	<sourcejar>sourcejar/dict.jar</sourcejar>
	<sourcedir>false</sourcedir>
	<classpath>true</classpath>
	<editable>false</editable>
    <language>en</language>
	<version>1.4</version>
	<description>A Dictionary</description>
    <enchain>false</enchain>
    <viewable>false</viewable>
    <dictionaryingenjar>false</dictionaryingenjar>
	<propercase>false</propercase>
	<case>false</case>
    <operation>build</operation>
    <contract>base</contract>
    <normalization>none</normalization>
	<processedinterval>50000</processedinterval>
	<report>false</report>
	<supportdictionary>ooo/IspellSupportTypes.dlda.zip</supportdictionary>
    <fsaold>false</fsaold>
    <relcompat>1.4</relcompat>
    <continueonfatalerror>false</continueonfatalerror>
</options>
 * </pre>
 * 
 *
 */
class XmlOptions
extends DefaultHandler {

	/** Current build context */
	final private BuildContext _context;

	/** Buffer for character data */
	final private StringBuffer _charData = new StringBuffer();

	/** Root element for options file */
	final private static String EL_OPTIONS = "options";
	
	/**
	 * Maps an option element name to a public BuildContext setter that takes one String. A TreeMap
	 * accepts the null stored for a missing setter, and such a key then behaves like an unknown
	 * element.
	 */
	final private static SortedMap<String, Method> _setMethods = new TreeMap<String, Method>();

	/* Initialize the method table */
	static {
		_setMethods.put( "schema", getBuildContextMethod("setSchema"));
		_setMethods.put( "input", getBuildContextMethod("setInFileName"));
		_setMethods.put( "dictionary", getBuildContextMethod("setOutFileName"));
		_setMethods.put( "language", getBuildContextMethod("setLocale"));
		_setMethods.put( "version", getBuildContextMethod("setVersion"));
		_setMethods.put( "copyright", getBuildContextMethod("setCopyright"));
		_setMethods.put( "description", getBuildContextMethod("setDescription"));
		_setMethods.put( "stylesheet", getBuildContextMethod("setStyleSheet"));
		_setMethods.put( "normalization", getBuildContextMethod("setNormalization"));
		_setMethods.put( "sourcedir", getBuildContextMethod("setSourceDir"));
		_setMethods.put( "sourcejar", getBuildContextMethod("setGenJar"));
		// "sourcejar" and "genjar" are both mapped to setGenJar here.
		_setMethods.put( "genjar", getBuildContextMethod("setGenJar"));
		_setMethods.put( "classpath", getBuildContextMethod("setClassPath"));
		_setMethods.put( "buildtype", getBuildContextMethod("setBuildType"));
		_setMethods.put( "omit", getBuildContextMethod("setOmit"));
		_setMethods.put( "nonsschema", getBuildContextMethod("setNoNameSpaceSchema"));
		_setMethods.put( "extschema", getBuildContextMethod("setExternalSchema"));
		_setMethods.put( "processedinterval", getBuildContextMethod("setProcessInterval"));
		_setMethods.put( "uimatypesystem", getBuildContextMethod("setUimaTypeSystem"));
		_setMethods.put( "operation", getBuildContextMethod("setOperation"));
		_setMethods.put( "contract", getBuildContextMethod("setContract"));
		_setMethods.put( "report", getBuildContextMethod("setReport"));
		_setMethods.put( "supportdictionary", getBuildContextMethod("addSupportDictionary"));
		_setMethods.put( "oovdictionary", getBuildContextMethod("addOOVDictionary"));
		_setMethods.put( "format", getBuildContextMethod("setFormat"));
		_setMethods.put( "reverse", getBuildContextMethod("setReverse"));
		_setMethods.put( "loadjar", getBuildContextMethod("setLoadJar"));
		_setMethods.put( "editable", getBuildContextMethod("setEditable"));
		_setMethods.put( "fsaold", getBuildContextMethod("setFsaOld"));
		_setMethods.put( "continueonfatalerror", getBuildContextMethod("setContinueOnFatalError"));
		_setMethods.put( "enchain", getBuildContextMethod("setEnchain"));
		_setMethods.put( "propercase", getBuildContextMethod("setProperCase"));
		_setMethods.put( "case", getBuildContextMethod("setCase"));
		_setMethods.put( "viewable", getBuildContextMethod("setViewable"));
		_setMethods.put( "dictionaryingenjar", getBuildContextMethod("setDictionaryInGenJar"));
		_setMethods.put( "relcompat", getBuildContextMethod("setReleaseCompatibility"));
		_setMethods.put( "uimapear", getBuildContextMethod("setUimaPearFile"));
		_setMethods.put( "uimapearid", getBuildContextMethod("setUimaPearId"));
		_setMethods.put( "multiword", getBuildContextMethod("setMultiWord"));
	}

	/**
	 * Convenience method to get the reflection like information for the 
	 * {@link BuildContext} set methods.
	 */
	private static Method getBuildContextMethod( final String name ) {
		Method retVal = null;
		try {
			// getMethod finds only public methods with exactly one String parameter.
			retVal = (BuildContext.class).getMethod(name, new Class[] {String.class});
		} catch( final NoSuchMethodException e ) {
			Log.logError("error.nomethod", e.getMessage());
		}
		return retVal;
	}

	/**
	 * Create an options handler for a {@link BuildContext}
	 * @param context
	 */
	public XmlOptions( final BuildContext context ) {
		_context = context;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement( final String uri, // The Namespace URI, or the empty string if the element has no Namespace URI
			final String localName, // The local name (without prefix), or the empty string if Namespace processing is not being performed.
			final String qualifiedName, // The qualified name (with prefix), or the empty string if qualified names are not available. 
			final Attributes attributes // The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object
	) {
		// Each option element starts with an empty buffer, so the value is only the text of that
		// element.
		_charData.setLength(0);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement( final String uri, // The Namespace URI, or the empty string if the element has no Namespace URI
			final String localName, // The local name (without prefix), or the empty string if Namespace processing is not being performed.
			final String qualifiedName // The qualified name (with prefix), or the empty string if qualified names are not available.
	) {
		/* Ignore the end of options tag. */
		if (qualifiedName.equals(EL_OPTIONS)) {
			return;
		}
		
		// Surrounding whitespace is trimmed, but the value stays a String. Any conversion to other
		// types is up to the setter.
		setProperty(qualifiedName, _charData.toString().trim());
	}
	
	private void setProperty( final String qualifiedName, final String value ) {
		
		// The lookup uses the qualified name and is case-sensitive, so a prefixed or differently
		// cased element name is reported as having no handler.
		final Method method = _setMethods.get(qualifiedName);
		if ( null != method ) {
			try {
				// A failing setter is only logged, and the remaining options are still applied.
				method.invoke(_context,  value);
			} catch( final IllegalAccessException e ) {
				Log.logError("error.illegalacc", e.getMessage() );
			} catch( final InvocationTargetException e ) {
				final Throwable cause = e.getCause();
				Log.logError("error.invoke", cause.getClass().getName(), cause.getMessage());
			}
		} else {
			Log.logError("error.nohandler", qualifiedName);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters (final char ch[], final int start, final int length) {
		_charData.append(ch, start, length);
	}
	

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(final SAXParseException e)
	throws org.xml.sax.SAXException {
		Log.logError( "sax.error", e.getMessage());
		// DefaultHandler.error does nothing, so validation errors are logged and parsing
		// continues.
		super.error(e);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(final SAXParseException e)
	throws org.xml.sax.SAXException {
		Log.logError( "sax.fatalerror", e.getMessage());
		// DefaultHandler.fatalError rethrows the exception, so a malformed options file ends
		// parsing.
		super.fatalError(e);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(final SAXParseException e)
	throws org.xml.sax.SAXException {
		Log.logWarning( "sax.warning", e.getMessage());
		// DefaultHandler.warning does nothing, so warnings are only logged.
		super.warning(e);
	}

}
