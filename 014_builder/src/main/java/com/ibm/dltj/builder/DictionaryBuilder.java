package com.ibm.dltj.builder;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.builder.codegen.GlossNumberManager;
import com.ibm.dltj.builder.progress.BuildProgressListener;
import com.ibm.dltj.builder.progress.BuildProgressListeners;
import com.ibm.dltj.builder.proxy.ProxyFactory;
import com.ibm.dltj.builder.types.XSDictType;
import com.ibm.dltj.builder.util.JarUtil;
import com.ibm.dltj.util.CorrectedGZIPInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builder's main class.
 */
public class DictionaryBuilder {
  /**
   * Holds every build setting; filled by the command line, an XML config file or the Ant task, and
   * cleared by reset().
   */
  private final BuildContext _context = new BuildContext();
  private final BuildProgressListeners _progressListeners = new BuildProgressListeners();
  
  /**
   * Main dictionary builder method.
   * @param args command line arguments, see usage() for details.
   */
	public static void main(String[] args) {
		// processArgs can end the JVM through usage(), so build() only runs once all required
		// arguments are present.
		DictionaryBuilder builder = new DictionaryBuilder();
		try {
		  builder.processArgs(args);
			builder.build();
		} catch (BuildStopException e) {
		  Log.logWarning("warn.errorstop");
		} catch (TransformerConfigurationException e) {
		  Log.logError("error.tce", e.getMessage());
		} catch (DLTException e) {
		  Log.logError("error.dlt", e.getMessage());
		} catch (ParserConfigurationException e) {
		  Log.logError("error.pce", e.getMessage());
		} catch (IOException e) {
		  Log.logError("error.ioe", e.getMessage());
		} catch (SAXException e) {
		  Log.logError("error.sax", e.getMessage());
		} catch (Throwable t) {
	    // Catch-all for anything unexpected. The message alone may be null, so the full stack
	    // trace is logged as well.
	    Log.logError("error.ex", t.getMessage());
	    StringWriter writer = new StringWriter();
	    t.printStackTrace(new PrintWriter(writer));
	    Log.logError("error.ex", writer.toString());
	  }
	}
	
	/**
	 * Resets this builder.
	 */
	public void reset() {
	  _context.reset();
	}
	
	/**
	 * Get the build context for this builder.
	 * @return the builder's context
	 */
	public BuildContext getBuildContext() {
	  return _context;
	}
	
	/**
	 * Sets the logging level.
	 * @param level new logging level.
	 */
	public void setLogLevel(Level level) {
	  Log.setLevel(level);
	}
	
	/**
	 * Sets an output stream for build logging.
	 * @param stream output stream.
	 */
	public void setLogStream(OutputStream stream) {
	  Log.setLog(stream);
	}
	
	/**
	 * Process command-line arguments.
	 * @param args
	 * @throws BuildStopException
	 * @throws IOException
	 */
	private void processArgs(String[] args) throws BuildStopException, IOException {
		// processArg returns how many entries it used (1 for a flag, 2 for an option with a
		// value). For example, {"-i", "a.xml", "-trace"} moves i through 0, 2, 3.
		for (int i = 0; i < args.length; ) {
		  i += processArg(args, i);
		}
		// Required arguments are checked only after all of them are read, so their order on the
		// command line does not matter.
		if (!checkArgs()) {
			usage();
		}
	}
	
	/**
	 * Process a command-line argument.
	 * @param args command-line arguments array
	 * @param i argument position
	 * @return the number of arguments processed
	 * @throws BuildStopException
	 * @throws IOException
	 */
	private int processArg(String[] args, int i)throws BuildStopException, IOException {
	  String arg = args[i];
	  // Operation names are tried first, so they take precedence over every other flag spelling
	  // below.
	  BuildOperation op = BuildOperation.findArg(arg);
	  Case caseValue;
	  
	  if (op != null) {
	    _context.setOperation(op);
	    
	  } else if ("-trace".equals(arg)) {
	    // Later level flags override earlier ones: "-trace -nolog" ends with logging OFF.
	    Log.setLevel(Level.FINEST);
	    
	  } else if ("-nolog".equals(arg)) {
	    Log.setLevel(Level.OFF);
	    
	  } else if ("-ct".equals(arg)) {
	    _context.setContract(true);
	    
	  } else if ("-en".equals(arg)) {
	    _context.setEnchain(true);
	    
	  } else if ("-vw".equals(arg)) {
	    _context.setViewable(true);
	    
	  } else if ("-report".equals(arg)) {
	    _context.setReport(true);
	    
	  } else if ("-rv".equals(arg)) {
	    _context.setReverse(true);
	    
	  } else if ("-ne".equals(arg)) {
      _context.setEditable(false);
	    
	  } else if ("-fsaold".equals(arg)) {
	    _context.setFsaOld(true);
	    
	  } else if ("-fsanew".equals(arg)) {
	    _context.setFsaOld(false);
	    
	  } else if ("-cf".equals(arg)) {
	    _context.setContinueOnFatalError(true);
	    
	  } else if ("-dgj".equals(arg)) {
	    _context.setDictionaryInGenJar(true);
	    
	  } else if ("-ndgj".equals(arg)) {
	    _context.setDictionaryInGenJar(false);
	    
	  } else if ((caseValue = Case.findArg(arg)) != null) {
	    _context.setCase(caseValue);
	    
	  } else if ("-mw".equals(arg)) {
	    _context.setMultiWord(true);
	    
	  } else if ("-sw".equals(arg)) {
	    _context.setMultiWord(false);
	    
	  } else {  // argument with a value...
	    // usage() exits the JVM, so args[i+1] below is never read past the end of the array.
	    if (i + 1 >= args.length) {
	      System.err.println(Messages.format("bad.missopt", arg));
	      usage();
	    }
	    String value = args[i+1];
	    
	  	if ("-i".equals(arg)) {
	  	  _context.setInFileName(value);
	  		
	  	} else if ("-d".equals(arg)) {
	  	  _context.setOutFileName(value);
	  		
	  	} else if ("-s".equals(arg)) {
	  	  _context.setSchema(value);
	  		
	  	} else if ("-t".equals(arg)) {
	  	  _context.setStyleSheet(value);
	  		
	  	} else if ("-n".equals(arg)) {
	  	  _context.setNormalization(value);
	  		
	  	} else if ("-l".equals(arg)) {
	  	  _context.setLocale(value);
	  		
	  	} else if ("-c".equals(arg)) {
	  	  _context.setCopyright(value);
	  		
	  	} else if ("-v".equals(arg)) {
	  	  _context.setVersion(value);
	  		
	  	} else if ("-f".equals(arg)) {
	  	  _context.setFormat(value);
	  		
	  	} else if ("-rel".equals(arg)) {
	  	  _context.setReleaseCompatibility(value);
	  		
	  	} else if ("-ds".equals(arg)) {
	  		_context.setDescription(value);
	  		
	  	} else if ("-sd".equals(arg)) {
	  	  _context.setSourceDir(value);
	  		
		  } else if ("-gj".equals(arg) || "-sj".equals(arg)) {
		    _context.setGenJar(value);
		    
	  	} else if ("-lj".equals(arg)) {
	  	  _context.setLoadJar(value);
	  	  
	  	} else if ("-bt".equals(arg)) {
	  	  _context.setBuildType(value);
	  	  
	  	} else if ("-om".equals(arg)) {
	  	  _context.setOmit(value);
	  	  
	  	} else if ("-ns".equals(arg)) {
	  	  _context.setNoNameSpaceSchema(value);
	  	  
	  	} else if ("-es".equals(arg)) {
	  	  _context.setExternalSchema(value);
	  	  
	  	} else if ("-pi".equals(arg)) {
	  	  _context.setProcessInterval(value);
	  	  
	  	} else if ("-ts".equals(arg)) {
	  	  _context.setUimaTypeSystem(value);
	  	  
	  	} else if ("-pear".equals(arg)) {
	  	  _context.setUimaPearFile(value);
	  	  
	  	} else if ("-id".equals(arg)) {
	  	  _context.setUimaPearId(value);
	  	  
	  	} else if ("-ccp".equals(arg)) {
	      _context.setClassPath(value);
	      
	  	} else if ("-sup".equals(arg)) {
	  	  // Adds to a list rather than replacing, so "-sup" may be repeated.
	  	  _context.addSupportDictionary(value);
	  	  
	  	} else if ("-oov".equals(arg)) {
        // Like "-sup", "-oov" may be repeated and each value is added.
        _context.addOOVDictionary(value);
        
	  	} else if ("-log".equals(arg)) {
	  	  Log.setLog(value);
	  	  
	  	} else if ("-config".equals(arg)) {
	  		// The config file is applied at this point in the argument order. Options after it
	  		// override its values, and it overrides options before it.
	  		readXMLParameters(value);
	  		
	  	} else if ("-logsocket".equals(arg)) {
	  	  processLogSocketArg(value);
	  	  
	  	} else {
	  		System.err.println(Messages.format("bad.option", arg));
	  		usage();
	  	}
	  	// Consumes both the option and its value.
	  	return 2;
	  }
		
		return 1;
	}
	
	/**
	 * Process log socket argument, of the form server:port.
	 * @param arg command-line argument value
	 */
	private void processLogSocketArg(String arg) {
    // "host:port" must split into exactly two parts. For example, ":5000" gives {"", "5000"},
    // while "host:" or "a:b:c" is rejected.
    String[] nameport = arg.split(":");
    if (nameport!=null && nameport.length==2) {
      // The -1 only satisfies definite assignment; a bad port ends in usage(), which exits.
      int port = -1;
      try {
        port = Integer.parseInt(nameport[1]);
      } catch (NumberFormatException ex) {
        System.err.println(Messages.format("bad.socket", arg));
        usage();
      }
      String name = nameport[0];
      // An empty host part is passed on as null.
      if (name.length() == 0) name = null;
      Log.setLogSocket(name, port);
    } else {
      System.err.println(Messages.format("bad.socket", arg));
      usage();
    }
  }
	
	/**
	 * Reads the command-line arguments from an XML file.
	 * @param file file containing XML parameters
	 */
	public void readXMLParameters(String file) {
		// A missing file is only logged. Parsing continues, and checkArgs later reports any
		// required value still unset.
		try {
			readXMLParameters(new InputSource(new FileInputStream(file)));
		} catch (FileNotFoundException e) {
		  Log.logError("error.nofile", e.getMessage());
		}
	}
	
	/**
	 * Reads the command-line arguments from an XML source.
	 * @param source XML parameters data source
	 */
	public void readXMLParameters(InputSource source) {
		// Parse errors are logged, not thrown. Settings read before the error stay in the context.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities in configuration files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			// XmlOptions writes each parameter straight into this builder's context.
			parser.parse(source, new XmlOptions(_context));
		} catch (ParserConfigurationException e) {
		  Log.logError("error.pce", e.getMessage());
		} catch (SAXException e) {
		  Log.logError("error.sax", e.getMessage());
		} catch (IOException e) {
		  Log.logError("error.ioe", e.getMessage());
		}
	}
	
	/**
	 * Checks required command-line arguments.
	 * @return false if any are missing, true if all are present.
	 */
	private boolean checkArgs() {
		// Ensure already-loaded arguments...
		if (_context.getInFileName() == null) {
		  // Checks stop at the first missing value, so only one error is logged per run.
		  Log.logError("bad.noinfile");
			return false;
		}
		
		if (_context.getOutFileName() == null) {
		  Log.logError("bad.nooutfile");
		  return false;
		}
		
		if (_context.getSchema() == null) {
		  Log.logError("bad.noschema");
		  return false;
		}
			
		// All required arguments present
		return true;
	}
	
	/**
	 * Prints usage message and exits.
	 */
	private static void usage() {
	  System.out.println(Messages.get("usage"));
	  // Never returns normally; every caller relies on the exit.
	  System.exit(1);
	}
  
	/**
	 * Builds the dictionary.
	 * 
	 * @return the built dictionary reader
	 * @throws DLTException if a dictionary error occurs (such as during update)
	 * @throws ParserConfigurationException if there's an XML configuration problem
	 * @throws TransformerConfigurationException if there's an XSL problem.
	 * @throws IOException if there's a problem accessing one of the input files
	 * @throws SAXException if there's a parsing problem
	 */
	public Dictionary build() throws DLTException, ParserConfigurationException, TransformerConfigurationException, IOException, SAXException {
	  logStartMsg();
		
		// Checked again because build() is public and is called by the Ant task without
		// processArgs.
		if (!checkArgs()) return null;
		
		// Check if schema exists
	  File schemaFile = new File(_context.getSchema());
	  // A missing schema is logged and the build returns null rather than throwing.
	  if (!schemaFile.exists()) {
	    Log.logError("missing.schema", schemaFile.getPath());
	    return null;
	  }
		
		// Parser and transformer system properties must be set before any reader or transformer is
		// created below.
		XercesHandler.setUseXercesSystemProperties();
    XalanHandler.setUseXalanSYstemProperties();

    // Gloss numbering is reset for every build, so repeated builds in one JVM start from the same
    // numbers.
    GlossNumberManager.reset();
		GlossRegistry glossRegistry = new GlossRegistry(_context);
		ProxyFactory proxyFactory = new ProxyFactory();
		DictionaryProxy dictProxy = new DictionaryProxy(_context, glossRegistry);

		// If rebuilding, pre-load the base dictionary.
		if (!_context.isOperation(BuildOperation.CREATE) && 
		    !_context.isOperation(BuildOperation.COMPILE)) {
		  // Every operation other than CREATE and COMPILE works on an existing dictionary, which
		  // must be loaded before the schema is read.
		  dictProxy.openDictionary();
		}
		
		// Load type info....
		XSDictType typeInfo = XSDictType.readSchema(_context, glossRegistry, proxyFactory);
		
		// COMPILE stops after the schema has been processed: no input is parsed and no dictionary
		// is returned.
		if (_context.isOperation(BuildOperation.COMPILE)) {
	    _context.closeJar();
		  Log.logMsg("finished");
		  return null;
		}
		
		// Create and initialize parser for schema
		Log.logMsg("prep.parser");
		XSDictParser dictParser = new XSDictParser(_context, typeInfo, dictProxy, proxyFactory, _progressListeners);
		XMLReader reader = XercesHandler.getXMLReader(dictParser, _context);
		if (_context.hasStyleSheet()) {
			XalanHandler.setupTransform(reader, dictParser, _context.getStyleSheet());
		} else {
			reader.setContentHandler(dictParser);
		}
		dictParser = null;
		proxyFactory = null;
		
		// Parse
		Log.logMsg("parse.source", _context.getInFileName());
		// Parsing drives dictParser, which fills the dictionary through dictProxy.
		reader.parse(getInputSource());
		reader = null;

		// Complete dictionary build...
	  _context.getFormatProcessor().terminate();  // close off any remaining data
		
		// Handle special out-of-vocabulary case, where and input dictionary needs to be appended to the
		// output dictionary.
		if (_context.getFormatProcessor().isOOVMinimal()) {
		  // The dictionary built so far is appended into a fresh proxy, which then replaces it for
		  // the remaining steps.
		  DictionaryProxy newDictProxy = new DictionaryProxy(_context, glossRegistry);
		  newDictProxy.appendDictionary(dictProxy);
		  
		  dictProxy = newDictProxy;
		}
		glossRegistry = null;
		
		// Ends the build before any test return, contraction or save.
		dictProxy.endBuild();
		
		// TEST returns the in-memory dictionary without contracting, saving, adding to the jar or
		// building a PEAR.
		if (_context.isOperation(BuildOperation.TEST)) {
      _context.closeJar();
			Log.logMsg("finished.test");
			return dictProxy.getDictionary();
		}

		// Contraction happens before saving, so the saved file is the contracted form.
		if (_context.isContract()) {
			Log.logMsg("contract.dict");
			dictProxy.contractDictionary();
		}
		
		Log.logMsg("save.dict", _context.getOutFileName());
    dictProxy.saveDictionary();
    
    // Must follow saveDictionary, since the saved file is read from disk, and precede closeJar
    // while the stream is still open.
    addDictionaryToJar();
    
    _context.closeJar();
    
    // The PEAR is built only after the generated jar has been closed.
    _context.getUimaPear().buildPear(typeInfo.getUimaBuilder());
    
    Log.logMsg("finished");
    return dictProxy.getDictionary();
	}
  
  /**
   * Add dictionary to the jar stream, if appropriate.
   * @throws BuildStopException if an IO problem occurs.
   */
  private void addDictionaryToJar() throws BuildStopException {
    try {
      // Does nothing if embedding is off or no generated jar stream exists.
      if (!_context.isDictionaryInGenJar()) {
        return;
      }
      JarOutputStream jarStream = _context.getGenJarStream();
      if (jarStream == null) {
        return;
      }
      File dictFile = new File(_context.getOutFileName());
      // Only the file name is used as the entry name: "gen/mydict.dict" becomes "mydict.dict".
      String entryName = dictFile.getName();
      JarUtil.addFileToJar(dictFile, jarStream, entryName);
      
      JarUtil.addDictionaryToJarManifest(entryName, _context.getGenJarManifest());
    } catch (IOException e) {
      Log.logError("error.ioe", e.getMessage());  
      // An IO failure here stops the build; main reports BuildStopException as a warning.
      throw new BuildStopException();
    }
  }
  
  /**
   * Output start message to log.
   */
  private void logStartMsg() {
    // getPackage may return null, and the version attributes may be null when the jar manifest
    // lacks them.
    Package builderPackage = DictionaryBuilder.class.getPackage();
    String builderVersion = builderPackage!=null ? builderPackage.getImplementationVersion() : Messages.get("msg.unknown");
    String builderRelease = builderPackage!=null ? builderPackage.getSpecificationVersion() : Messages.get("msg.unknown");
    
    Package automatPackage = Dictionary.class.getPackage();
    String automataVersion = automatPackage!=null ? automatPackage.getImplementationVersion() : Messages.get("msg.unknown");
    
    Log.logMsg("msg.start", new Object[] { builderRelease, builderVersion, automataVersion } );
  }

  /**
   * Return a SAX input source for the configured input location.
   * @return an input source
   * @throws IOException
   */
  private InputSource getInputSource() throws IOException {
    InputStream in;
    // An input name of "-" reads from standard input.
    if ("-".equals(_context.getInFileName())) {
      in = System.in;
    } else {
      in = new FileInputStream(_context.getInFileName());
      // The ".gz" suffix check is case-sensitive; an 8192-byte buffer is used for decompression.
      if (_context.getInFileName().endsWith(".gz")) {
        in = new CorrectedGZIPInputStream(in, 8192);
      }
    }
    return new InputSource(new BufferedInputStream(in));
  }
  
  /**
   * Adds a build progress listener
   * @param listener build progress listener to be added
   */
  public void addListener(BuildProgressListener listener) { 
    // Listeners are passed to the parser at build time, so changes made during a build may not
    // apply.
    _progressListeners.addListener(listener);
 }
 
 /**
   * Removes a build progress listener
   * @param listener build progress listener to be removed
   */
 public void removeListener(BuildProgressListener listener) {
    _progressListeners.removeListener(listener);
 }
 
}
