package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.FSTElementFactory;
import com.ibm.talent.jfst.symbol.MSymbol;
import com.ibm.talent.jfst.symbol.SymbolCompiler;
import com.ibm.talent.jfst.type.TypeResolver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.jar.JarFile;

import org.apache.uima.cas.TypeSystem;
import org.apache.uima.util.Logger;

/**
 * A configuration object for JFST. An instance of this object holds all the data
 * necessary for JFST to initialize itself. JFST can be initialized by either using
 * an FST rule file or by using a pre-compiled FST that has been serialized to a file.
 * This object should be populated with all the necessary data and then passed to
 * the <code>JFSTAnnotator</code> implementation.
 * 
 */
public class JFSTConfig
{
	/**
	 * Copyright notice.
	 * @return The copyright.
	 */
	static String getCopyright() {
		return "\n\n" + "(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
	/**
	 * The file name, if using a file.
	 */
	private String fileName;

	/**
	 * The file reader, if using a stream.
	 */
	private BufferedReader fileReader;

	/**
	 * The input stream containing the pre-compiled FST.
	 */
	private InputStream filterStream;

	/**
	 * The type system for the CAS.
	 */
	private TypeSystem typeSystem;

	/**
	 * The name of the ID feature.
	 */
	private String idFeature;

	/**
	 * The standard symbol compiler.
	 */
	private SymbolCompiler symCompiler;

	/**
	 * An instance of the element factory used by this instance of JFST to evaluate the
	 * FST.
	 */
	private FSTElementFactory fstElementFactory; 

	/**
	 * Extra parameters for controlling JFST if a file name is provided for the FST
	 * specification.
	 */
	private String longTextParameters;

	/**
	 * The any link symbols.
	 */
	private MSymbol[] globalFocusSymbols;

	/**
	 * The type resolver.
	 */
	private TypeResolver typeResolver;

	/**
	 * A logging service.
	 */
	private Logger logger;

	/**
	 * The jar file.
	 */
	private JarFile jar;

	/**
	 * A state transition table loader.
	 */
	private StateTransitionTableLoader transitionTableLoader;

	/**
	 * Indicates if the legacy recursive engine should be used.
	 */
	private boolean legacyRecursiveEngine;

	/**
	 * Obtains the file name for building the FST.
	 *
	 * @return the file name.
	 */
	public String getFileName() {
		// Every reference field here stays null until its setter is called, and no setter rejects
		// null.
		return fileName;
	}

	/**
	 * Sets the file name for building the FST.
	 *
	 * @param fileName the file name.
	 */
	public void setFileName(String fileName) {
		// Only stored; this class does not check that just one of file name, reader or filter
		// stream is set.
		this.fileName = fileName;
	}

	/**
	 * Gets a reader for reading the FST specification.
	 *
	 * @return a buffered reader.
	 */
	public BufferedReader getFileReader() {
		return fileReader;
	}

	/**
	 * Sets the reader for reading the FST specification.
	 *
	 * @param reader a buffered reader.
	 */
	public void setFileReader(BufferedReader reader) {
		// The reader is kept as given; it is neither read nor closed here.
		this.fileReader = reader;
	}

	/**
	 * Gets an input stream containing a pre-compiled FST.
	 *
	 * @return an input stream.
	 */
	public InputStream getFilterStream() {
		return filterStream;
	}

	/**
	 * Sets the input stream containing a pre-compiled FST.
	 *
	 * @param filterStream an input stream.
	 */
	public void setFilterStream(InputStream filterStream) {
		// The stream is kept as given; it is neither read nor closed here.
		this.filterStream = filterStream;
	}

	/**
	 * Gets the type system for the CAS.
	 *
	 * @return the type system.
	 */
	public TypeSystem getTypeSystem() {
		return typeSystem;
	}

	/**
	 * Sets the type system for the CAS.
	 *
	 * @param typeSystem the type system.
	 */
	public void setTypeSystem(TypeSystem typeSystem) {
		this.typeSystem = typeSystem;
	}

	/**
	 * Gets the ID feature name.
	 *
	 * @return the feature name.
	 */
	public String getIdFeature() {
		return idFeature;
	}

	/**
	 * Sets the ID feature name.
	 *
	 * @param idFeature the feature name.
	 */
	public void setIdFeature(String idFeature) {
		// Stored only; nothing here checks the name against the type system.
		this.idFeature = idFeature;
	}

	/**
	 * Gets the symbol compiler.
	 *
	 * @return the symbol compiler.
	 */
	public SymbolCompiler getSymCompiler() {
		return symCompiler;
	}

	/**
	 * Sets the symbol compiler.
	 *
	 * @param symCompiler the symbol compiler.
	 */
	public void setSymCompiler(SymbolCompiler symCompiler) {
		this.symCompiler = symCompiler;
	}

	/**
	 * Returns an instance of the element factory used by this instance of JFST
	 * to evaluate the FST.
	 */
	public FSTElementFactory getFstElementFactory() {
		return fstElementFactory;
	}

	/**
	 * Sets an instance of the element factory used by this instance of JFST
	 * to evaluate the FST.
	 */
	public void setFstElementFactory(FSTElementFactory fstElementFactory) {
		this.fstElementFactory = fstElementFactory;
	}

	/**
	 * Gets the long text parameters for controlling JFST.
	 *
	 * @return the parameters.
	 */
	public String getLongTextParameters() {
		return longTextParameters;
	}

	/**
	 * Sets the long text parameters for controlling JFST.
	 *
	 * @param longTextParameters the parameters.
	 */
	public void setLongTextParameters(String longTextParameters) {
		this.longTextParameters = longTextParameters;
	}

	/**
	 * Gets the set of any link symbols.
	 *
	 * @return the any link symbols.
	 */
	public MSymbol[] getGlobalFocusSymbols() {
		// Returns the stored array itself, so changes made through it show up in this
		// configuration.
		return globalFocusSymbols;
	}

	/**
	 * Sets the set of any link symbols.
	 *
	 * @param globalFocusSymbols the any link symbols.
	 */
	public void setGlobalFocusSymbols(MSymbol[] globalFocusSymbols) {
		// The array is stored without a copy; later changes by the caller are seen here.
		this.globalFocusSymbols = globalFocusSymbols;
	}

	/**
	 * Gets the type resolver.
	 *
	 * @return the resolver.
	 */
	public TypeResolver getTypeResolver() {
		return typeResolver;
	}

	/**
	 * Sets the type resolver.
	 *
	 * @param typeResolver the resolver.
	 */
	public void setTypeResolver(TypeResolver typeResolver) {
		this.typeResolver = typeResolver;
	}

	/**
	 * Gets the logger to use.
	 *
	 * @return the logger.
	 */
	public Logger getLogger() {
		return logger;
	}

	/**
	 * Sets the logger to use.
	 *
	 * @param logger the logger.
	 */
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Gets the jar file to use.
	 *
	 * @return the jar file.
	 */
	public JarFile getJar() {
		return jar;
	}

	/**
	 * Sets the jar file to use.
	 *
	 * @param jar the jar file.
	 */
	public void setJar(JarFile jar) {
		// Kept by reference; this class never closes the jar.
		this.jar = jar;
	}

	/**
	 * Gets the state transition table loader to use.
	 *
	 * @return the loader.
	 */
	public StateTransitionTableLoader getTransitionTableLoader() {
		return transitionTableLoader;
	}

	/**
	 * Sets the state transition table loader to use.
	 *
	 * @param transitionTableLoader the loader.
	 */
	public void setTransitionTableLoader(StateTransitionTableLoader transitionTableLoader) {
		// Stored only; this class never calls the loader.
		this.transitionTableLoader = transitionTableLoader;
	}

	/**
	 * Gets whether the legacy recursive engine should be used.
	 *
	 * @return true to use the legacy engine.
	 */
	public boolean isLegacyRecursiveEngine() {
		// False unless set, as for any unset boolean field.
		return legacyRecursiveEngine;
	}

	/**
	 * Sets whether the legacy recursive engine should be used.
	 *
	 * @param legacyRecursiveEngine true to use the legacy engine.
	 */
	public void setLegacyRecursiveEngine(boolean legacyRecursiveEngine) {
		this.legacyRecursiveEngine = legacyRecursiveEngine;
	}
}
