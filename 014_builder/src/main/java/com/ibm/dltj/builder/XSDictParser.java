package com.ibm.dltj.builder;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.format.FormatProcessor;
import com.ibm.dltj.builder.progress.BuildProgressEvent;
import com.ibm.dltj.builder.progress.BuildProgressListeners;
import com.ibm.dltj.builder.proxy.ProxyFactory;
import com.ibm.dltj.builder.types.AnnotationType;
import com.ibm.dltj.builder.types.NestedElementInfo;
import com.ibm.dltj.builder.types.TypeInfo;
import com.ibm.dltj.builder.types.TypeInfoManager;
import com.ibm.dltj.builder.types.TypeInfoSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XSDictParser parses an extended Ispel XML dictionary file.
 * <p>
 * It is expected that this class will be used as the application handler for
 * xalan XSLT transformations.
 * </p>
 * 
 *
 */
class XSDictParser extends DefaultHandler implements TypeInfoSupport {

	/** The dictionary on which analysis will be applied */
	private final DictionaryProxy _dict;
	
	/** The current build context */
	private final BuildContext _context;
	
	/** The type info */
	private final TypeInfoManager _typeInfo;

	/** Proxy factory */
	private final ProxyFactory _proxyFactory;
	
	/** True while parsing document dictionary section */
	private boolean _inDictionary;
	
	/** A buffer to accumulate character data for an element. */
	private StringBuffer _charData;
	
	/** Number of nodes processed */
	private int _count;

	/** Progress listeners provide build progress events */
	private final BuildProgressListeners _progressListeners;
	
	/** A stack of NestedElementInfo */
	private final List<NestedElementInfo> _nestedElementInfoList = new ArrayList<NestedElementInfo>();
	
	/** Locator is provided by the parser as callbacks are occurring. */
	private Locator _locator;
	
	/** True when surface form attributes have been processed. */
	private boolean _doneAttributes;
	
	/** True when surface form data members have contained glosses. */
	private boolean _doneDataGlossContainment;
	
	/** True when a single reverse of surface form is specified */
	private boolean _singleReverse = false;
	
	/** Stack of processing operations. */
	private final ProcessingStack _stack = new ProcessingStack();
		
	/** Local name of the current element.  Can be used retrieve NestedElementInfo */
	private String _currLocalName;
	
	/** The current surface form. Maybe the normalized form of the surface form read
	 * from the incoming XML document.
	 */
	private String _surfaceForm;

	/** A string character iterator pointing at _surfaceForm */
	private final StringCharacterIterator _surfaceFormIter = new StringCharacterIterator("");
	
	/**
	 * Create a dictionary file parser.
	 * 
	 * @param typeInfo
	 * @param dict
	 * @param proxyFactory
	 * @param progressListeners
	 */
	public XSDictParser( final BuildContext context, 
			final TypeInfoManager typeInfo, 
			final DictionaryProxy dict,
			final ProxyFactory proxyFactory,
			final BuildProgressListeners progressListeners ) 
	throws DLTException, BuildStopException {
		_context = context;
		_typeInfo = typeInfo;
		_dict = dict;
		_proxyFactory = proxyFactory;
		_progressListeners = progressListeners;
		
		// The format's processor is built with this parser as its argument, so it exists before
		// any SAX callback arrives. A null processor stops the build before parsing starts.
		final FormatProcessor processor = _context.getFormat().getProcessor(this);
		if ( null == processor ) {
			Log.logError("error.noformatproc");
			throw new BuildStopException();
		}
		_context.setFormatProcessor( processor );
	}

	
	public BuildContext getBuildContext() {
		return _context;
	}
	
	public ReleaseCompatibility getReleaseCompatibility() {
		return _context.getReleaseCompatibility();
	}


	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator( final Locator locator ) {
		_locator = locator;
		_stack.setLocator(locator);
	}
	
	public Integer getCurrentLineNumber() {
		if (null == _locator) {
			// The parser is not required to call setDocumentLocator, so 0 stands for "line
			// unknown" in log messages.
			return new Integer(0);
		}
		return new Integer(_locator.getLineNumber());
	}

	/**
	 * The document is starting.  Do all document wide initialization.
	 */
	public void startDocument() {
		
		// A fresh buffer is made for every document because endDocument sets it to null. A second
		// parse must therefore get startDocument again before any element events.
		_charData = new StringBuffer();	
		_count = 0;
		_nestedElementInfoList.clear();
		
		// Listeners get a zero-count event here and a final-count event in endDocument. In between
		// they get one event per surface form.
		if ( _progressListeners.hasListeners() ) {
			_progressListeners.fireListeners( new BuildProgressEvent(_count) );
		}
	}
	
	/**
	 * The document is ending.  
	 */
	public void endDocument() {
		_charData = null;
	    
		/* Report the final count. */ 
		Log.logMsg( "processed", new Integer(_count) );

		// Dictionary reports are skipped during the TEST operation even when reporting is on. The
		// same rule is applied at each processing interval.
		if ( _context.isReport() && !_context.isOperation( BuildOperation.TEST ) ) {
			_dict.report();
		}
		
		if ( _progressListeners.hasListeners() ) {
			_progressListeners.fireListeners( new BuildProgressEvent(_count) );
		}
	}

	/**
	 * The start of an element is being processed.
	 */
	public void startElement(String uri, //* The Namespace URI, or the empty string if the element has no Namespace URI
	                         String localName, // The local name (without prefix), or the empty string if Namespace 
	                                        // processing is not being performed.
	                         String qName, // The  qualified name (with prefix), or the empty string if qualified 
	                                       // names are not available. 
	                         Attributes attributes // The attributes attached to the element.
	) throws SAXException {

		if (Log.isTraceEnabled()) {
			Log.logTrace("trace.elstart", 
					new Object [] {
						uri, localName, qName, getCurrentLineNumber()
					});
		}

		_currLocalName = localName;
		// The buffer holds only text seen since the most recent start tag. At the end of an
		// element with children, it holds just the text after its last child's start tag.
		_charData.setLength(0);
		// Both flags are per element: each start tag clears them, and the TypeInfo handlers set
		// them through setDoneAttributes and setDoneDataGlossContainment.
		_doneAttributes = false;
		_doneDataGlossContainment = false;
	
		final NestedElementInfo info;
		// Root elements are looked up globally. Nested elements are looked up in their parent's
		// info, so a known name in the wrong place yields null.
		if ( _nestedElementInfoList.isEmpty() ) {
			info = _typeInfo.findGlobalNestedElementInfo(uri, _currLocalName); 
		} else {
			final NestedElementInfo last = _nestedElementInfoList.get(_nestedElementInfoList.size()-1);
			info = last.find(uri, _currLocalName);
		}
		// The info is pushed before the null check so that each start tag pushes exactly once.
		// endElement pops one entry per end tag and depends on this pairing.
		_nestedElementInfoList.add(info);
		
		if ( null == info ) {
			Log.logError( "error.nonestinfo", 
						  new Object [] {
				uri, localName, qName,
				getCurrentLineNumber()
			});
			throw new BuildStopException();
		}

		final Map<AnnotationType, TypeInfo> typeInfo = info.getTypeInfo();
		if ( null == typeInfo ) {
			Log.logError( "error.notype", 
						  new Object [] {
				uri, localName, qName,
				getCurrentLineNumber()
			});
			throw new BuildStopException();
		}
		
		/* An element can be a member of multiple TypeInfo lists.  Process the
		 * elements such that surface form is handled first.
		 */
		for (int orderIndex = 0; orderIndex < AnnotationType.ORDER.length; ++orderIndex) {
			final TypeInfo currTypeInfo = typeInfo.get(AnnotationType.ORDER[orderIndex]);
			if ( null != currTypeInfo ) {
				if (Log.isTraceEnabled()) {
					Log.logTrace( "trace.eltype", currTypeInfo);
				}
				
				// The dictionary-entry type switches on _inDictionary for itself and for every
				// later type in ORDER on the same element. Types earlier in ORDER on that element
				// are not started.
				if ( currTypeInfo.isDictionaryEntry() ) {
					_inDictionary = true;
					if (Log.isTraceEnabled()) {
						Log.logTrace( "trace.dictstart");
					}
				}
				
				if ( _inDictionary ) {
					currTypeInfo.startElement(this, attributes);
				}
			}
		}
	}

	/**
	 * The end of an element is being processed.
	 * 
	 * @exception org.xml.sax.SAXException if an error occurred.
	 */
	public void endElement (final String uri, final String localName, final String qName) 
	throws org.xml.sax.SAXException {

		if (Log.isTraceEnabled()) {
			Log.logTrace("trace.elend", new Object [] {uri, localName, qName, getCurrentLineNumber()});
		}
		_currLocalName = localName;
		
		// Pops the entry pushed by the matching startElement.
		final NestedElementInfo info = _nestedElementInfoList.remove(_nestedElementInfoList.size()-1);
		
		final Map<AnnotationType, TypeInfo> typeInfo = info.getTypeInfo();

		if ( null == typeInfo ) {
			Log.logError( "error.notypeend", new Object [] {uri, localName, qName, getCurrentLineNumber()});
			throw new BuildStopException();
		}
		
		/* An element can be a member of multiple TypeInfo lists.  Process the
		 * elements in the reverse of the start order.
		 */
		for (int orderIndex = AnnotationType.ORDER.length-1; orderIndex >= 0; --orderIndex) {
			final TypeInfo currTypeInfo = typeInfo.get(AnnotationType.ORDER[orderIndex]);
			if ( null != currTypeInfo ) {
				if (Log.isTraceEnabled()) {
					Log.logTrace( "trace.eltype", currTypeInfo);
				}
				
				// The dictionary-entry type still gets its endElement because _inDictionary is
				// cleared only afterwards. Types before it in ORDER on the same element are then
				// skipped, which mirrors startElement.
				if ( _inDictionary ) {
					currTypeInfo.endElement(this);
				}

				if ( currTypeInfo.isDictionaryEntry() ) {
					_inDictionary = false;
					if (Log.isTraceEnabled()) {
						Log.logTrace( "trace.dictend");
					}
				}
			}
		}
	}

	/**
	 * Notification of the occurrence of character data within an element context. 
	 */
	public void characters (final char ch[], final int start, final int length) {
		// SAX may split one text node into several calls, so chunks are appended rather than
		// replacing the buffer.
		_charData.append(ch, start, length);
	}

	public DictionarySupport getDictionarySupport() {
		return _dict;
	}

	public ProxyFactory getProxyFactory() {
		return _proxyFactory;
	}

	public StringBuffer getCharacters() {
		return _charData;
	}

	public Normalization getNormalization() {
		return _context.getNormalization();
	}
	
	public String getCurrentElementLocalName() {
		return _currLocalName;
	}
	
	public boolean doneAttributes() {
		return _doneAttributes;
	}

	public void setDoneAttributes() {
		_doneAttributes = true;
	}
	
	public boolean doneDataGlossContainment() {
		return _doneDataGlossContainment;
	}
	
	public void setDoneDataGlossContainment() {
		_doneDataGlossContainment = true;
	}

	public ProcessingStack getStack() {
		return _stack;
	}
	
	public void addGlossToWord( final Gloss gloss ) throws DLTException {		
		// The iterator points at the normalized, possibly reversed current surface form.
		// setSurfaceForm must have run for this entry first.
		_dict.addGlossToWord( _surfaceFormIter, gloss );
	}
	
	public void setSurfaceForm( final String value ) throws BuildStopException {
		if ( null == value ) {
			Log.logError("error.nullsf", getCurrentLineNumber() );
			throw new BuildStopException();
		}
		
		// Normalization happens before counting and before reversal. The stored form can therefore
		// differ from the document text.
		_surfaceForm = _context.getNormalization().normalize(value);
		_surfaceFormIter.setText( _surfaceForm );
		
		if ( Log.isTraceEnabled() ) {
			Log.logTrace( "trace.sf", _surfaceForm );
		}
		
		// _count counts surface forms, not elements. Interval messages, reports and progress
		// events are all keyed to it.
		++_count;
		if ( _context.isProcessInterval( _count ) ) {
			Log.logMsg( "processed", new Integer(_count) );

			if ( _context.isReport() && !_context.isOperation( BuildOperation.TEST ) ) {
				_dict.report();
			}
		}
		
		if ( _progressListeners.hasListeners() ) {
			_progressListeners.fireListeners( new BuildProgressEvent(_count) );
		}
	}
	
	public void reverseSurfaceFormIfRequired() {		
		// The per-entry flag stays set until setReverseSurfaceForm changes it. Each call reverses
		// the current form again, so two calls restore it, for example "abc" to "cba" and back.
		if ( _context.isReverse() || _singleReverse ) {
			final StringBuffer buff = new StringBuffer(_surfaceForm);
			buff.reverse();
			_surfaceForm = buff.toString();
			// The iterator keeps its own text and would otherwise still walk the unreversed form.
			_surfaceFormIter.setText( _surfaceForm );
		}
	}
	
	public void setReverseSurfaceForm( boolean value ) {	
		_singleReverse = value;
		if ( Log.isTraceEnabled() ) {
			Log.logTrace( "trace.reverseset", Boolean.toString(value) );
		}
	}

	public String getCurrentSurfaceForm() {
		return _surfaceForm;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error (final SAXParseException e) {

		// Recoverable errors are only logged, so parsing goes on.
		Log.logError( "sax.error", 
				new Integer(e.getLineNumber()), e.getMessage());
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException e) throws SAXException {

		Log.logError( "sax.fatalerror", 
				new Integer(e.getLineNumber()), e.getMessage());
		
		// Rethrowing ends the parse. With continue-on-fatal-error set, the error is only logged;
		// XercesHandler enables the matching parser feature.
		if ( !_context.isContinueOnFatalError() ) {
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning (final SAXParseException e) {

		Log.logWarning( "sax.warning", 
				new Integer(e.getLineNumber()), e.getMessage());
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#resolveEntity(java.lang.String, java.lang.String)
	 */
	public InputSource resolveEntity (String publicId, String systemId)
	throws IOException, SAXException {
		
		if (Log.isTraceEnabled()) {
			Log.logTrace("trace.entity", publicId, systemId);
		}

		if ( null == systemId ) {
			// Any id that is not a usable file URI falls back to the default resolution.
			return super.resolveEntity(publicId, systemId);
		}
		
		/* Convert system id to a file name */
		final URI sysURI; 
		try {
			sysURI = new URI(systemId);
		} catch( final URISyntaxException e ) {
			return super.resolveEntity(publicId, systemId);
		}
		
		if ( !"file".equals(sysURI.getScheme()) ) {
			return super.resolveEntity(publicId, systemId);
		}
		
		final File sysFile = new File(sysURI);
		final String sysFileName = sysFile.getName();;
		
		/* If the system id is actually an internal resource id then use that
		 * resource.
		 */
		if ( Resources.isInternalResource(sysFileName) ) {
			final InputStream resStream = Resources.getResourceAsStream(sysFileName); 
			return new InputSource(resStream);
		}
		
		/* If the schema is being resolved, then read it from the schema
		 * file of the build context.
		 */
		final File schemaFile = new File(_context.getSchema());
		// This comparison ignores case and looks only at file names. Any system id whose name
		// matches the context's schema file is read from that file instead.
		if ( schemaFile.getName().equalsIgnoreCase(sysFileName) ) {
			return new InputSource( new FileInputStream( schemaFile.getAbsoluteFile() ) );
		}

		return super.resolveEntity(publicId, systemId);
	}
}
