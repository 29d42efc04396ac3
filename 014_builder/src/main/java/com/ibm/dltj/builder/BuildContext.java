package com.ibm.dltj.builder;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.builder.format.BuildFormat;
import com.ibm.dltj.builder.format.FormatProcessor;
import com.ibm.dltj.builder.uima.UimaPear;
import com.ibm.dltj.builder.util.JarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Simple class to collect the various dictionary build parameters into one location.
 * QUESTION This class seems to have build related properties plus some other stuff that should be
 * split out?
 */
public class BuildContext {
	
	/** Java system property name for the temporary file directory */
	private final static String JAVA_IO_TMPDIR	= "java.io.tmpdir";  //$NON-NLS-1$
	
	/** Default processing interval is 100K */
	public static final int		DEF_PROCINT			= 100 * 1000;

	private BuildOperation 		_operation			= BuildOperation.CREATE;		// Build operation (create, compile, add, etc.)
	private BuildFormat			_format				= BuildFormat.WORD;			// Dictionary source format
	private String		_inFileName			= null;										// Input file name
	private String		_outFileName		= null;										// Output file name
	private URI			_schema				= null;										// Source language schema
	private String		_styleSheet			= null;										// Style sheet (list of XSLT stylesheets)
	private Normalization			_normalization		= Normalization.NONE;			// Normalization mode
	private String		_locale				= Constants.EMPTY;							// User locale string
	private String		_copyright			= Constants.EMPTY;							// User copyright string
	private String		_description		= null;										// User description string
	private int				_version			= 0;										// User version number
	private File		_sourceDir;														// Source directory
	private String		_genJar				= null;										// Generated content jar file name
	private boolean		_dictInGenJar;													// If true, dictionary is saved in generated content jar
	private String		_loadJar			= null;										// Load content jar file name
	private JarOutputStream	_jarStream			= null;										// Major generated content jar output stream
	private Manifest	_manifest;														// Major generated jar file manifest
	private String		_classPath;														// Java class path
	private String		_buildType			= Constants.EMPTY;							// Plugin or jar/lib build type
	private String		_omit				= Constants.EMPTY;							// Omit any terms with these tags
	private String		_noNameSpaceSchema	= null;										// Plugin no namespace schema file
	private String		_externalSchema		= null;										// Plugin external schema file
	private int	_processInterval	= DEF_PROCINT;								// Feedback report interval
	private String		_uimaTypeSystem		= null;										// UIMA type system name
	private boolean		_contract			= false;										// Translate contractions to expansions
	private boolean		_enchain			= false;										// enchain informal compounds when using reverse parse 
	private boolean		_report				= false;										// Generate dictionary statistics report after build
	private File[]		_supportDictionaries;												// Support dictionaries
	private File[]		_oovDictionaries;												// out of vocabulary words
	private FormatProcessor	_formatProcessor;												// Saved format processor
	private boolean		_reverse			= false;										// Reverse parse
	private boolean		_editable			= true;											// If true, attach dictionary to the gloss for editing
	private boolean		_viewable			= false;										// If true, attach dictionary to the gloss for viewing
	private boolean		_fsaOld				= true;											// If true, use old dictionary format
	private boolean		_continueOnFatalError;												// If true, continue on a fatal error
	private Case		_case				= Case.ALL;										// case of dictionary
	private final CharsetEncoder	_encoder;												// Character set encoder (to test copyright and locale strings)
	private ReleaseCompatibility _releaseCompatibility	= ReleaseCompatibility.V53;			// Release compatibility
	private UimaPear	_pear;															// UIMA PEAR file
	private boolean		_multiWord			= true;											// Multiword processing enabled

	/**
	 * Build context constructor.
	 */
	public BuildContext () {
		// The default source directory is the JVM temporary directory. reset restores the same
		// default.
		_sourceDir = new File(System.getProperty(JAVA_IO_TMPDIR));
		Charset charset = null;
		try {
			// If the runtime has no Latin1 charset, the charset stays null and setCopyright and
			// setLocale skip their encodability checks.
			charset = Charset.forName("Latin1");
		} catch (UnsupportedCharsetException e) {
			// charset remains null
		}
		_encoder = charset != null ? charset.newEncoder() : null;
		// this is passed to UimaPear before the constructor returns. The call comes last so the
		// fields above are already set.
		_pear = new UimaPear(this);
	}

	/**
	 * Reset the object for a new build.
	 */
	public void reset() {
		// Restores the field defaults for a new build. Keep this list in step with the field
		// initializers when a field is added.
		_operation			= BuildOperation.CREATE;
		_format				= BuildFormat.WORD;
		_inFileName			= null;
		_outFileName		= null;
		_schema				= null;
		_styleSheet			= null;
		_normalization		= Normalization.NONE;
		_locale				= Constants.EMPTY;
		_copyright			= Constants.EMPTY;
		_description		= null;
		_version			= 0;
		_sourceDir			= new File(System.getProperty(JAVA_IO_TMPDIR));
		_genJar				= null;
		// An open generated jar stream is dropped here, not closed, so call closeJar before reset
		// if a jar is open.
		_jarStream			= null;
		_classPath			= null;
		_buildType			= Constants.EMPTY;
		_omit				= Constants.EMPTY;
		_noNameSpaceSchema	= null;
		_externalSchema		= null;
		_processInterval	= DEF_PROCINT;	
		_uimaTypeSystem		= null;
		_contract			= false;
		_enchain			= false;
		_report				= false;
		_supportDictionaries = null;
		_oovDictionaries	= null;
		_formatProcessor	= null;
		_reverse			= false;
		_loadJar			= null;
		_editable			= true;
		_viewable			= false;
		_fsaOld				= true;
		_continueOnFatalError = false;
		_case				= Case.ALL;
		_manifest			= null;
		// Cleared because setUimaPearFile may have forced it on for the previous build.
		_dictInGenJar		= false;
		_releaseCompatibility = ReleaseCompatibility.V53;
		// A fresh UimaPear forgets any pear file and ID set earlier.
		_pear				= new UimaPear(this);
		_multiWord			= true;
	}

	/**
	 * Set the format processor.
	 */
	void setFormatProcessor (FormatProcessor value) {
		_formatProcessor = value;
	}
	
	/**
	 * Get the format processor.
	 */
	public FormatProcessor getFormatProcessor () {
		return _formatProcessor;
	}
	
	/**
	 * Set the copyright information.
	 * @param value Copyright string
	 * @throws BuildStopException
	 */
	public void setCopyright (String value) throws BuildStopException {
		// Null becomes the empty string. The value is stored before the Latin1 check, so after a
		// BuildStopException the rejected string is still held.
		_copyright = (value != null) ? value : Constants.EMPTY;
		
		if (_encoder != null && !_encoder.canEncode(_copyright)) {
			Log.logError("bad.copyright", _copyright);
			throw new BuildStopException();
		}
	}

	/**
	 * Set the user-supplied description.
	 * @param value User-supplied description
	 */
	public void setDescription (String value) {
		_description = value;
	}

	/**
	 * Set the input file name.
	 * @param value input file name
	 */
	public void setInFileName (String value) {
		_inFileName = value;
	}

	/**
	 * Set the locale code.
	 * @param value Locale code
	 * @throws BuildStopException 
	 */
	public void setLocale (String value) throws BuildStopException {
		if (_encoder != null && value != null && !_encoder.canEncode(value)) {
			Log.logError("bad.locale", value);
			throw new BuildStopException();
		}
		_locale = value;
	}

	/**
	 * Set the output dictionary file name.
	 * @param value output file name
	 */
	public void setOutFileName (String value) {
		_outFileName = value;
	}

	/**
	 * Set the input XML file schema name
	 * @param value Schema name
	 */
	public void setSchema (String value) {
		// File.toURI resolves a relative name against the current working directory and returns an
		// absolute file URI.
		_schema = new File(value).toURI();
	}

	/**
	 * Set the XSLT transformation stylesheet.
	 * @param value a comma or space delimited list of stylesheet names.
	 */
	public void setStyleSheet (String value) {
		_styleSheet = value;
	}

	/**
	 * Set the version number from the given string. If it is a dotted string value,
	 * it is converted using {@link #convertDotted} to an integer. Otherwise it is
	 * parsed as a hexadecimal value.
	 * @param value Version number as hex or dotted string
	 */
	public void setVersion (String value) {
		// Null or empty keeps the current version.
		if (value == null || value.length() == 0) {
			return;
		}

		int ver;

		// no dots present: parse as hexadecimal

		if (value.indexOf('.') < 0) {
			// Without dots the text is hex, so "53" gives 0x53 (83). Text that is not hex throws
			// NumberFormatException.
			ver = Integer.parseInt(value, 16);
		} else {
			// else parse the dotted string using the index
			ver = convertDotted(value);
		}

		// set the version value

		setVersion(ver);
	}

	/**
	 * Convert the dotted digit string to the integer version number.
	 * @param s Dotted digit string (Java format)
	 * @return Integer version
	 * @throws NumberFormatException If the string has more than four parts or a part is not a decimal number
	 */
	private int convertDotted (String s) {

		// split at the dots

		String[] vals = s.split("\\.");
		// At most four parts, one for each byte of the int.
		if (vals.length > 4) throw new NumberFormatException();
		long val = 0;
		int j = 0;
		for (int i=vals.length-1; i>=0; i--) {
			// each part is parsed on base 10 and placed in its own byte
			val |= (Integer.parseInt(vals[i]) << j);
			j += 8;
		}
		// The cast keeps the low 32 bits.
		return (int)val;
	}

	/**
	 * Set the version number.
	 * @param value Version number
	 */
	public void setVersion (int value) {
		_version = value;
	}

	/**
	 * Set the normalization mode.
	 * @param value Normalization mode - base, word or none (default)
	 */
	public void setNormalization (Normalization value) {
		_normalization = value;
	}

	/**
	 * Set the normalization from the given string.
	 * @param value Normalization string - one of (none, base or word)
	 * @throws BuildStopException If the string is not a legal value
	 */
	public void setNormalization (String value) throws BuildStopException {
		// find returns null for unknown text. That case is logged and stops the build.
		Normalization normalization = Normalization.find(value);
		if (normalization != null) {
			setNormalization(normalization);
		} else {
			Log.logError("bad.norm", value);
			throw new BuildStopException();
		}
	}

	/**
	 * Get the input file name.
	 * @return Input file name
	 */
	public String getInFileName () {
		return _inFileName;
	}

	/**
	 * Get the locale code.
	 * @return Locale code
	 */
	public String getLocale () {
		return _locale;
	}

	/**
	 * Get the normalization mode.
	 * @return Normalization mode
	 */
	public Normalization getNormalization () {
		return _normalization;
	}

	/**
	 * Get the output file name.
	 * @return Output file name
	 */
	public String getOutFileName () {
		return _outFileName;
	}

	/**
	 * Get the source language schema.
	 * @return Schema
	 */
	public URI getSchema () {
		return _schema;
	}

	/**
	 * Get the transformation stylesheet.
	 * @return Transformation stylesheet name
	 */
	public String getStyleSheet () {
		return _styleSheet;
	}

	/**
	 * Get the flag indicating if a stylesheet has been requested.
	 */
	public boolean hasStyleSheet () {
		return _styleSheet != null && _styleSheet.length() > 0;
	}

	/**
	 * Get the version number.
	 * @return Version number
	 */
	public int getVersion () {
		return _version;
	}

	/**
	 * Get the copyright statement.
	 * @return Copyright statement
	 */
	public String getCopyright () {
		return _copyright;
	}

	/**
	 * Get the dictionary description.
	 * @return Description
	 */
	public String getDescription () {
		return _description;
	}

	/**
	 * Get the source directory (the temporary directory unless set).
	 * @return Source directory
	 */
	public File getSourceDir () {
		return _sourceDir;
	}

	/**
	 * Set the source directory.
	 * @param value Source directory
	 * @exception BuildStopException if 'value' is not an existing directory
	 */
	public void setSourceDir (String value) throws BuildStopException {
		// Stored before validation, so a failed call leaves the rejected path in place.
		_sourceDir = new File(value);
		if (!_sourceDir.exists()) {
			Log.logError("error.nosourcedir", _sourceDir);
			throw new BuildStopException();
		}
		if (!_sourceDir.isDirectory()) {
			Log.logError("error.notdir", _sourceDir);
			throw new BuildStopException();
		}
	}
	
	/**
	 * Set the UIMA pear file.
	 * @param value File name
	 * @throws IOException 
	 */
	public void setUimaPearFile (String value) throws IOException {
		// Null goes to the File overload, which does not change the dictionary-in-jar flag.
		if (value != null) {
			setUimaPearFile(new File(value));
		} else {
			setUimaPearFile((File)null);
		}
	}
	
	/**
	 * Set the UIMA pear file.
	 * @param file File
	 * @throws IOException 
	 */
	public void setUimaPearFile (File file) throws IOException {
		if (file != null) {
			// Any pear file forces the dictionary into the generated jar. Passing null does not
			// clear the flag.
			_dictInGenJar = true;
		}
		_pear.setPearFile(file);
	}
	
	/**
	 * Set the UIMA ID.
	 * @param id UIMA ID
	 */
	public void setUimaPearId (String id) {
		_pear.setId(id);
	}
	
	public UimaPear getUimaPear () {
		return _pear;
	}

	/**
	 * Get the major output stream for the generated content jar. If it has not been created, it is created.
	 * @return output jar file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public JarOutputStream getGenJarStream () throws FileNotFoundException, IOException {
		// Created once and reused until closeJar. Returns null when no generated jar name is set.
		if (_jarStream != null) {
			return _jarStream;
		} else if (_genJar == null) {
			return null;
		}
		
		// The manifest is created together with the stream, so callers can add attributes through
		// getGenJarManifest before closeJar writes it.
		_manifest = new Manifest();
		_manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// FileOutputStream replaces any existing file with this name.
		_jarStream = new JarOutputStream(new FileOutputStream(_genJar));
		return _jarStream;
	}

	/**
	 * Close the major generated jar file (adds the manifest automatically).
	 * @throws IOException
	 */
	void closeJar () throws IOException {
		if (_jarStream != null) {
			// The manifest is written only at close, so attributes added during the build are
			// included.
			JarUtil.addManifest(_manifest, _jarStream);
			_jarStream.close();
			// Clearing both lets a later getGenJarStream open the same file name again and replace
			// its contents.
			_jarStream = null;
			_manifest = null;
		}
	}

	/**
	 * Get the MANIFEST file for the generated content jar.
	 * @return manifest
	 */
	public Manifest getGenJarManifest () {
		return _manifest;
	}

	/**
	 * Set the generated content jar file name.
	 * @param value generated content jar file name
	 */
	public void setGenJar (String value) {
		_genJar = value;
		// An empty name means no generated jar.
		if (_genJar.length() == 0) _genJar = null;
	}

	/**
	 * Get the generated content jar file name.
	 * @return generated content jar file name
	 */
	public String getGenJar () {
		return _genJar;
	}

	/**
	 * Get the flag indicating if the dictionary is to be stored in the generated content jar.
	 * @return flag
	 */
	public boolean isDictionaryInGenJar () {
		return _dictInGenJar;
	}

	/**
	 * Set the flag indicating if the dictionary is to be stored in the generated content jar.
	 * @param value Flag
	 */
	public void setDictionaryInGenJar (boolean value) {
		_dictInGenJar = value;
	}
	
	/**
	 * Set the flag indicating if the dictionary is to be stored in the generated content jar.
	 * @param value Flag
	 */
	public void setDictionaryInGenJar (String value) {
		setDictionaryInGenJar("true".equalsIgnoreCase(value));
	}

	/**
	 * Set the content jar file name.
	 * @param value Content jar file name
	 */
	public void setLoadJar (String value) {
		_loadJar = value;
		// An empty name means no load jar, which also makes isCompileRequired return false only
		// when a name is set.
		if (_loadJar.length() == 0) _loadJar = null;
	}

	/**
	 * Open the input content jar.
	 * @return input content jar
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public JarInputStream getLoadJarStream () throws FileNotFoundException, IOException {
		// Each call opens a new stream. The caller owns it and must close it.
		return (_loadJar == null) ? null : new JarInputStream(new FileInputStream(_loadJar));
	}

	/**
	 * Get the Java class path.
	 * @return Java class path
	 */
	public String getClassPath () {
		// Never returns null. An unset class path reads as the empty string.
		return (_classPath != null) ? _classPath : Constants.EMPTY;
	}

	/**
	 * Set the Java class path for the build.
	 * @param value Java class path
	 */
	public void setClassPath (String value) {
		_classPath = value;
	}

	/**
	 * Get the build type. This is either 'plugin' or a null string.
	 * @return build type
	 */
	public String getBuildType () {
		return _buildType;
	}

	/**
	 * Set the build type. Use 'plugin' for a plugin build. All other values are equivalent to a jar/lib build.
	 * @param value build type
	 */
	public void setBuildType (String value) {
		_buildType = value;
	}

	/**
	 * Get the file name of the plugin no namespace schema.
	 * @return no namespace schema file name
	 */
	public String getNoNameSpaceSchema () {
		return _noNameSpaceSchema;
	}

	/**
	 * 
	 * @return True if the no namespace schema file name is not null and is not the zero length string
	 */
	public boolean hasNoNameSpaceSchema () {
		return _noNameSpaceSchema != null && _noNameSpaceSchema.length() > 0;
	}
	
	/**
	 * Set the plugin no name space schema file name.
	 * @param value no name space schema file name
	 */
	public void setNoNameSpaceSchema (String value) {
		_noNameSpaceSchema = value;
	}

	/**
	 * Get the plugin external schema file name.
	 * @return External schema file name
	 */
	public String getExternalSchema () {
		return _externalSchema;
	}

	/**
	 * 
	 * @return True if the external schema file name is not null and is not the zero length string
	 */
	public boolean hasExternalSchema () {
		return _externalSchema != null && _externalSchema.length() > 0;
	}
	
	/**
	 * Set the plugin external schema file name.
	 * @param value External schema file name
	 */
	public void setExternalSchema (String value) {
		_externalSchema = value;
	}

	/**
	 * Get the feedback processing interval. The default is 100K.
	 * @return Number of records processed before a feedback message is printed
	 */
	public int getProcessInterval () {
		return _processInterval;
	}

	/**
	 * Determine if the given count is a multiple of the feedback interval. Will
	 * return false if the interval is zero or negative.
	 * @param count Counter to be compared to the feedback interval
	 * @return True if the count is a mutiple of the feedback interval.
	 */
	boolean isProcessInterval (int count) {
		// A zero or negative interval turns feedback off and keeps the modulo below from dividing
		// by zero.
		if (_processInterval <= 0) return false;
		// With the default 100000, counts 100000 and 200000 match. Count 0 also matches.
		return count % _processInterval == 0;
	}
	
	/**
	 * Set the feedback processing interval.
	 * @param value Number of records processed before a feedback message is printed
	 */
	public void setProcessInterval (int value) {
		_processInterval = value;
	}

	/**
	 * Set the feedback processing interval.
	 * @param value Number of records processed before a feedback message is printed
	 */
	public void setProcessInterval (String value) {
		// Throws NumberFormatException for null or non-decimal text.
		setProcessInterval(Integer.valueOf(value).intValue());
	}
	
	/**
	 * Get the word omission string. If a word is tagged with any of these tags it will not be included in
	 * the dictionary.
	 * @return Omission tag string
	 */
	public String getOmit () {
		return _omit;
	}

	/**
	 * Set the word omission string.
	 * @param value Omission tag string
	 */
	public void setOmit (String value) {
		_omit = value;
	}
	
	/**
	 * Return the UIMA type system name for the UIMA annotator.
	 * @return UIMA type system name
	 */
	public String getUimaTypeSystem () {
		return _uimaTypeSystem;
	}
	
	/**
	 * Set the UIMA type system file name.
	 * @param value UIMA type system file name
	 */
	public void setUimaTypeSystem (String value) {
		_uimaTypeSystem = value;
		// An empty name is treated as unset.
		if (_uimaTypeSystem != null && _uimaTypeSystem.length() == 0) _uimaTypeSystem = null;
	}

	/**
	 * Get the source format. The default is {@link BuildFormat#WORD}.
	 * @return source format
	 */
	public BuildFormat getFormat () {
		return _format;
	}
	
	/**
	 * Determine if the given format is the current source format.
	 * @param format Format to test
	 * @return True if the format matches the source format
	 */
	public boolean isFormat (BuildFormat format) {
		return _format == format;
	}
	
	/**
	 * Set the source format.
	 * @param value Source format
	 */
	public void setFormat (BuildFormat value) {
		_format = value;
	}
	
	/**
	 * Set the source format from the given string.
	 * @param value Source format string
	 * @throws BuildStopException If the string does not match any valid format
	 */
	public void setFormat (String value) throws BuildStopException {
		// "ne" is accepted as another name for "mw", ignoring case.
		if ("ne".equalsIgnoreCase(value)) {
			value = "mw";
		}
		BuildFormat format = BuildFormat.find(value);
		if (format != null) {
			setFormat(format);
		} else {
			Log.logError("error.badformat", value);
			throw new BuildStopException();
		}
	}

	/**
	 * Determine if the given operation matches the current one.
	 * @param op Operation to test
	 * @return True if the operations match.
	 */
	public boolean isOperation (BuildOperation op) {
		return _operation == op;
	}
	
	/**
	 * Determine if a compile pass is required based on the type of the build.
	 * @return 
	 */
	public boolean isCompileRequired () {
		/**
		 * If in the context of an analytics task, the generated content jar
		 * is not created, but the load content jar exists
		 */
		if (_loadJar != null) return false;
		// Without a load jar, only create and compile need the compile pass. Add and test do not.
		return _operation == BuildOperation.CREATE || _operation == BuildOperation.COMPILE;
	}

	/**
	 * Set the operation.
	 * @param op Operation
	 */
	public void setOperation (BuildOperation op) {
		_operation = op;
	}

	/**
	 * Set the operation from the given string.
	 * @param value Operation string (one of create, test, compile or add)
	 * @throws BuildStopException If the string does not match any valid operation
	 */
	public void setOperation (String value) throws BuildStopException {
		BuildOperation op = BuildOperation.find(value);
		if (op != null) {
			setOperation(op);
		} else {
			Log.logError("error.badoperation", value);
			throw new BuildStopException();
		}
	}
	
	/**
	 * Determine if contractions are to be translated to expansions.
	 * @return
	 */
	public boolean isContract () {
		return _contract;
	}
	
	/**
	 * Set the contract flag.
	 * @param value Contract flag
	 */
	public void setContract (boolean value) {
		_contract = value;
	}
	
	/**
	 * Set the contract flag.
	 * @param value Contract flag (String equal to 'true' fo true)
	 */
	public void setContract (String value) {
		// equalsIgnoreCase returns false for null, so null and any text other than "true" clear
		// the flag. The other string setters follow the same rule.
		setContract("true".equalsIgnoreCase(value));
	}

	/**
	 * getter/setter for enchain
	 * enchain informal compounds with hyphens
	 */
	public boolean isEnchain () {
		return _enchain;
	}
	public void setEnchain (boolean value) {
		_enchain = value;
	}
	public void setEnchain (String value) {
		setEnchain("true".equalsIgnoreCase(value));
	}

	/**
	 * Determine if the dictionary is to be attached to the gloss for editing.
	 * @return Editable flag
	 */
	public boolean isEditable () {
		return _editable;
	}
	
	/**
	 * Set the viewable flag.
	 * @param value Viewable flag value
	 */
	public void setViewable (boolean value) {
		_viewable = value;
	}
	
	/**
	 * Set the viewable flag.
	 * @param value Viewable flag value
	 */
	public void setViewable (String value) {
		setViewable("true".equalsIgnoreCase(value));
	}

	/**
	 * Determine if the dictionary is to be viewable from the gloss.
	 * @return Viewable flag
	 */
	public boolean isViewable () {
		return _viewable;
	}
	
	/**
	 * Set the editable flag.
	 * @param value Editable flag value
	 */
	public void setEditable (boolean value) {
		_editable = value;
	}
	
	/**
	 * Set the editable flag.
	 * @param value Editable flag value
	 */
	public void setEditable (String value) {
		setEditable("true".equalsIgnoreCase(value));
	}

	/**
	 * Determine if an 'old' style compressed FSA is to be created.
	 * @return Old FSA flag
	 */
	public boolean isFsaOld () {
		return _fsaOld;
	}
	
	/**
	 * Set the old style compressed FSA flag.
	 * @param value Old style FSA flag
	 */
	public void setFsaOld (boolean value) {
		_fsaOld = value;
	}
	
	/**
	 * Set the old style compressed FSA flag.
	 * @param value Old style FSA flag (compared with the string 'true')
	 */
	public void setFsaOld (String value) {
		setFsaOld("true".equalsIgnoreCase(value));
	}

	/**
	 * True if a dictionary report has been requested. The default is to not generate one.
	 * @return
	 */
	public boolean isReport () {
		return _report;
	}
	
	/**
	 * Set the dictionary report desire flag.
	 * @param value Report flag
	 */
	public void setReport (boolean value) {
		_report = value;
	}
	
	/**
	 * Set the dictionary report desire flag.
	 * @param value String to compare with "true" (determines the report flag)
	 */
	public void setReport (String value) {
		setReport("true".equalsIgnoreCase(value));
	}

	/**
	 * True if build processing is to continue after a fatal error.
	 * @return
	 */
	public boolean isContinueOnFatalError () {
		return _continueOnFatalError;
	}
	
	/**
	 * Set the desire to continue after a fatal error.
	 * @param value Continue on fatal error switch
	 */
	public void setContinueOnFatalError (boolean value) {
		_continueOnFatalError = value;
	}
	
	/**
	 * Set the continue on fatal error switch.
	 * @param value Continue switch (set to true if equalIgnoreCase("true", value))
	 */
	public void setContinueOnFatalError (String value) {
		setContinueOnFatalError("true".equalsIgnoreCase(value));
	}

	/**
	 * True if the given case matches the one configured for the dictionary.
	 * @return
	 */
	public boolean isCase (Case val) {
		return _case == val;
	}
	
	/**
	 * Set the dictionary case mode.
	 * @param value Case switch
	 */
	public void setCase (Case value) {
		_case = value;
	}
	
	/**
	 * Set the case processing switch.
	 * @param value Case string
	 * @throws BuildStopException
	 */
	public void setCase (String value) throws BuildStopException {
		Case caseValue = Case.find(value);
		
		if (caseValue != null) {
			setCase(caseValue);
		} else {
			Log.logError("error.badcase", value);
			throw new BuildStopException();
		}
	}

	/**
	 * Equivalent to setting the case to {@link Case#PROPER}.
	 * @param value The properCase flag
	 * @deprecated Replaced by {@link #setCase(Case)}
	 */
	@Deprecated
	public void setProperCase (boolean value) {
		// False maps back to ALL, replacing LOWER if it was set.
		_case = value ? Case.PROPER : Case.ALL;
	}
	
	/**
	 * Set the case processing switch if the string ignoring case matches "true"
	 * @param value The properCase flag
	 * @deprecated Replaced by {@link #setCase(String)}
	 */
	@Deprecated
	public void setProperCase (String value) {
		setProperCase("true".equalsIgnoreCase(value));
	}

	/**
	 * True if reverse parsing is to be performed.
	 * @return True if reverse parsing desired
	 */
	public boolean isReverse () {
		return _reverse;
	}
	
	/**
	 * Set the reverse parse flag.
	 * @param value Reverse parse
	 */
	public void setReverse (boolean value) {
		_reverse = value;
	}
	
	/**
	 * Set the reverse parser flag if the string ignoring case matches true.
	 * @param value String for the reverse parser flag (the flag is true if matches true
	 */
	public void setReverse (String value) {
		setReverse("true".equalsIgnoreCase(value));
	}

	/**
	 * Set the array of support dictionaries.
	 * @param value Array of Files
	 */
	public void setSupportDictionaries (File[] value) {
		_supportDictionaries = value;
	}

	/**
	 * Append the given support dictionary file name to the list of support dictionaries.
	 * @param value Support dictionary file name (full path)
	 */
	public void addSupportDictionary (String value) {
		// Appending copies into a new array one element longer. Order is kept, duplicates are not
		// filtered, and an array given to setSupportDictionaries is not modified.
		if (_supportDictionaries == null) {
			_supportDictionaries = new File[]{new File(value)};
		} else {
			File[]x = new File[_supportDictionaries.length + 1];
			System.arraycopy(_supportDictionaries, 0, x, 0, _supportDictionaries.length);
			x[_supportDictionaries.length] = new File(value);
			_supportDictionaries = x;
		}
	}

	/**
	 * Get the array of opened support dictionaries.
	 * @return Opened support dictionary array
	 * @throws DLTException
	 */
	public Dictionary[] getSupportDictionaries () throws DLTException {
		// Each call opens new Dictionary objects from the file list.
		return getDictionaries(_supportDictionaries, "load.support");
	}

	/**
	 * Set the array of OOV word dictionaries.
	 * @param value Array of dictionaries (should be sorted by priority)
	 */
	public void setOOVDictionaries (File[] value) {
		_oovDictionaries = value;
	}

	/**
	 * Append the given OOV word dictionary file name to the list of OOV dictionaries.
	 * @param value OOV word dictionary file name (full path)
	 */
	public void addOOVDictionary (String value) {
		if (_oovDictionaries == null) {
			_oovDictionaries = new File[]{new File(value)};
		} else {
			File[]x = new File[_oovDictionaries.length + 1];
			System.arraycopy(_oovDictionaries, 0, x, 0, _oovDictionaries.length);
			x[_oovDictionaries.length] = new File(value);
			_oovDictionaries = x;
		}
	}

	/**
	 * Get the array of opened OOV dictionaries.
	 * @return Opened OOV dictionary array
	 * @throws DLTException
	 */
	public Dictionary[] getOOVDictionaries () throws DLTException {
		return getDictionaries(_oovDictionaries, "load.oov");
	}

	/**
	 * Open the array of dictionaries.
	 * @param files Files to open
	 * @param msg Message to print (must be message key and a single value parameter which will be the file)
	 * @return Opened dictionaries
	 * @throws DLTException
	 */
	private static Dictionary[] getDictionaries (File[] files, String msg) throws DLTException {
		// No file list gives null, not an empty array.
		if (files == null) return null;
		Dictionary[]dicts = new Dictionary[files.length];
		for (int i=0; i<dicts.length; i++) {
			// Logged before opening, so if a Dictionary constructor throws, the last message names
			// the failing file. The earlier dictionaries are already open at that point.
			Log.logMsg(msg, files[i]);
			dicts[i] = new Dictionary(files[i]);
		}
		return dicts;
	}
	
	
	/**
	 * Get the requested release compatibility.
	 * @return
	 */
	public ReleaseCompatibility getReleaseCompatibility () {
		return _releaseCompatibility;
	}
	
	/**
	 * Set the requested release compatibility value.
	 * @param value Release compatibility
	 */
	public void setReleaseCompatibility (ReleaseCompatibility value) {
		_releaseCompatibility = value;
	}
	
	/**
	 * Set the requested release compatibility value.
	 * @param value Release compatibility string
	 */
	public void setReleaseCompatibility (String value) throws BuildStopException {
		ReleaseCompatibility conpat = ReleaseCompatibility.find(value);
		if (conpat != null) {
			setReleaseCompatibility(conpat);
		} else {
			Log.logError("error.badrelcompat", value);
			throw new BuildStopException();
		}
	}
	
	public boolean isMultiWord () {
		return _multiWord;
	}

	/**
     * Enables multiword processing if value is set to 'true'.
     * If the value is set to any other string or is null, multiword processing will be disabled
     * @param multiWord value used to enable/disable multiword processing
     */
    public void setMultiWord(String multiWord) {
        setMultiWord("true".equalsIgnoreCase(multiWord));
    }

    /**
     * Enables or disables multiword processing.
     * 
     * @param multiWord multiword processing flag
     */
    public void setMultiWord(boolean multiWord) {
       _multiWord = multiWord;
     }
	
}
