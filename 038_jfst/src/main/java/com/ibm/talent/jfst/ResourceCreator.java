/*
 * ResourceCreator builds a JFSTResource from a cascade manifest, leaving it to subclasses to say
 * where the manifest comes from and whether files are read from a jar. The constructor wires its
 * shared parts in a fixed order: type resolver, element factory, symbol compiler, focus symbols,
 * then state transition table loader. Each part is built from the ones before it. createResource
 * reads the cascade list from getManifestReader and builds one JFST per cascade. Each JFST reads
 * its grammar file and an optional ".flt" filter file, through the jar when getJar returns one,
 * otherwise through the InputOutputLoader. It then closes the jar, records each cascade's next
 * level and works out how many cascades to run.
 */
package com.ibm.talent.jfst;

import com.ibm.talent.jfst.config.CascadeInfo;
import com.ibm.talent.jfst.config.GlobalConfig;
import com.ibm.talent.jfst.config.ManifestReader;
import com.ibm.talent.jfst.norm.NormalizerClassResolver;
import com.ibm.talent.jfst.symbol.FSTElementFactory;
import com.ibm.talent.jfst.symbol.MSymbol;
import com.ibm.talent.jfst.symbol.SymbolCompileException;
import com.ibm.talent.jfst.symbol.SymbolCompiler;
import com.ibm.talent.jfst.type.TypeMapStore;
import com.ibm.talent.jfst.type.TypeResolver;
import com.ibm.talent.jfst.type.TypeResolverFactory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.annotator.AnnotatorInitializationException;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Defines an object which creates a {@link JFSTResource}.
 */
public abstract class ResourceCreator {
  /**
   * True only when the system property JFST.VERBOSE is exactly "1". It is read once when the class
   * loads, so setting the property later has no effect.
   */
  private final static boolean VERBOSE = "1".equals(System
          .getProperty("JFST.VERBOSE"));

  /**
   * Provides file input/output services. In particular, reading
   * files and streams.
   */
  protected InputOutputLoader inputOutputLoader;
  
  /**
   * Contains configuration settings for the resource being created.
   */
  protected ResourceCreatorConfig resourceConfig;

  /** 
   * The resolver used to update mapped types.
   */
  private final TypeResolver resolver;
  
  /**
   * The element factory used for the resource.
   */
  private final FSTElementFactory fstElementFactory; 
  
  /**
   * The symbol compiler used to create symbols generally.
   */
  private final SymbolCompiler symbolCompiler;
  
  /** 
   * The loader used to load state transition tables.
   */
  private StateTransitionTableLoader stateTransitionTableLoader;
  
  /**
   * The {@link JFST} objects, one per cascade.
   */
  private JFST[] jfsts;
  
  /**
   * The transition for each cascade.
   */
  private int[] cascadeTransitions;
  
  /**
   * The max level to execute to.
   */
  private int fstMaxLevel; 
  
  /**
   * Symbols to consider focus annotations.
   */
  private final MSymbol[] focusSymbols;
  
  /**
   * @return The copyright for this class.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

  /**
   * Constructor.
   *
   * @param config The configuration object to use.
   * @throws JFSTAEProcessException If an error occurs.
   */
  public ResourceCreator(ResourceCreatorConfig config) throws JFSTAEProcessException {
    // Falls back to a default InputOutputLoader when the caller supplies none.
    this(config, new InputOutputLoader());
  }
  
  /**
   * Constructor.
   * @param resourceConfig Configuration file for me to use.
   * @param inputOutputLoader Loader for reading input (files and streams).
   * 
   * @throws JFSTAEProcessException If an error occurs.
   */
  protected ResourceCreator(ResourceCreatorConfig resourceConfig,
                            InputOutputLoader inputOutputLoader) throws JFSTAEProcessException {    
    this.resourceConfig  = resourceConfig;
    this.inputOutputLoader = inputOutputLoader;
    
    // The order matters, since each call takes the previous result as input. The resolver may be
    // null, and it is passed on unchanged. These calls run inside the superclass constructor,
    // before any subclass constructor body. An override of loadRuleBundleMappings therefore cannot
    // rely on subclass fields.
    resolver = createTypeResolverFromConfig();
    fstElementFactory = createFstElementFactory(resolver);
    symbolCompiler = createCompiler(fstElementFactory);
    focusSymbols = createFocusSymbols(symbolCompiler);
    stateTransitionTableLoader = createTransitionTableLoader(symbolCompiler, resolver); 
  }

  /**
   * Returns null when the config has no TypeResolverFactory. Rule bundle mappings are loaded and
   * attached only when a factory exists.
   */
  private TypeResolver createTypeResolverFromConfig() throws JFSTAEProcessException {
    TypeResolver resolver = null;
    TypeResolverFactory typeResolverFactory = resourceConfig.getTypeResolverFactory();
    if (typeResolverFactory != null) { 
      resolver = typeResolverFactory.createTypeResolver(resourceConfig.getLanguage());
      TypeMapStore typeMapStore = loadRuleBundleMappings();
      resolver.setRuleBundleMappings(typeMapStore);
    }
    return resolver;
  }
  
  /**
   * @return The type store, possibly <code>null</code>.
   * @throws JFSTAEProcessException If the process fails.
   */
  protected TypeMapStore loadRuleBundleMappings() throws JFSTAEProcessException {
    // Returns no mappings here, so the resolver receives a null store unless a subclass overrides
    // this.
    return null;
  }
  
  /**
   * A SymbolCompileException from building the factory is rethrown wrapped in a
   * JFSTAEProcessException.
   */
  private FSTElementFactory createFstElementFactory(TypeResolver resolver) throws JFSTAEProcessException {
    try {
      TypeSystem typeSystem = resourceConfig.getTypeSystem();
      Logger logger = resourceConfig.getLogger();
      NormalizerClassResolver normalizerClassResolver = createClassResolver();
      return new FSTElementFactory(typeSystem, resolver, normalizerClassResolver, logger);
    } catch (SymbolCompileException e) {
      throw new JFSTAEProcessException(e);
    }
  }
  
  private NormalizerClassResolver createClassResolver() throws JFSTAEProcessException {
    UimaContext uimaContext = resourceConfig.getUimaContext();
    return new NormalizerClassResolver(uimaContext, resourceConfig.getLogger());
  }
  
  private SymbolCompiler createCompiler(FSTElementFactory factory) {
    Logger logger = resourceConfig.getLogger();
    return new SymbolCompiler(factory, logger);
  }  
  
  /**
   * Stays null when the global config names no focus annotations. That null is then stored and
   * handed to every JFSTConfig.
   */
  private MSymbol[] createFocusSymbols(SymbolCompiler compiler) throws JFSTAEProcessException {
    MSymbol[] symbols = null;
    GlobalConfig globalConfig = resourceConfig.getGlobalConfig();
    if (globalConfig.hasFocusAnnoNames()) {
      String[] focusAnnoNames = globalConfig.getFocusAnnoNames();
      MSymbolCreator symbolCreator = new MSymbolCreator(compiler);
      symbols = symbolCreator.createMSymbolsForTypes(focusAnnoNames);
    }
    return symbols;
  }
  
  /**
   * The loader shares the compiler and resolver that the JFSTs also receive.
   */
  private StateTransitionTableLoader createTransitionTableLoader(SymbolCompiler compiler, 
                                                                 TypeResolver resolver) {
    Logger logger = resourceConfig.getLogger();
    return new StateTransitionTableLoader(compiler, resolver, logger);
  }
    
  /**
   * @return The jar to use, or <code>null</code> to use normal file input/output instead.
   * @throws JFSTAEProcessException If an error occurs.
   */
  protected abstract JarFile getJar() throws JFSTAEProcessException;
  
  /**
   * Generates a shared resource for the class. 
   * 
   * @throws JFSTAEProcessException If something is wrong with the original files
   * @return The created resource.
   */
  public JFSTResource createResource() throws JFSTAEProcessException {
    Logger logger = resourceConfig.getLogger();
    logCreationStart(logger);

    logResourceUri(logger);
    
    // The subclass decides where the manifest is read from. Its cascade list drives the JFST
    // array, the transition array and the max level.
    ManifestReader manifestReader = getManifestReader(); 

    List cascades = manifestReader.getCascades();
 
    // The finally block closes the jar even when building a JFST fails. Closing happens before the
    // remaining steps, which only use the manifest's cascade list and read no files.
    try {
      createJfstArray(cascades);
    } finally {
      closeJarIfOpen();
    }
    
    createCascadeTransitionArray(cascades);
    
    determineFstMaxLevel(manifestReader, cascades);
    
    logCreationEnd(logger);
        
    // Each call rebuilds the jfsts, cascadeTransitions and fstMaxLevel fields before they are
    // handed to the new resource.
    return new JFSTResource(jfsts, cascadeTransitions, fstMaxLevel);
  }

  private static void logCreationStart(Logger logger) {
    if(null != logger) {
      logger.log(Level.CONFIG,Messages.getMessage("annotator.jfst_initialize_start"));
    }    
  }

  /**
   * The URI is logged only when both a logger and a URI are present. If the URI cannot be turned
   * into a URL, nothing is logged and creation continues.
   */
  private void logResourceUri(Logger logger) {
    URI resourceUri = resourceConfig.getResourceUri();
    
    if(null != logger && null != resourceUri) {
      try {
        String uriAsString = getUriAsString(resourceUri);
        logger.log(Level.CONFIG, Messages.getFormattedMessage(
                             "info.jfst_manifest", uriAsString));
      } catch (MalformedURLException e) {
        // Swallow -- the URI is simply not logged
      }                            
    }
  }

  private static void logCreationEnd(Logger logger) {
    if(null != logger) {
      logger.log(Level.CONFIG,Messages.getMessage("annotator.jfst_initialize_end"));
    }        
  }
  
  /**
   * @return The manifest reader.
   * @throws JFSTAEProcessException If an error occurs.
   */
  protected abstract ManifestReader getManifestReader() throws JFSTAEProcessException;
  
  /**
   * When all cascades run, the level is simply the cascade count, and the manifest and global
   * limits are ignored.
   */
  private void determineFstMaxLevel(ManifestReader manifestReader, List cascades) throws JFSTAEProcessException {
    if (resourceConfig.isOnlyRunningSomeCascades()) {
      fstMaxLevel = actuallyDetermineFstMaxLevel(manifestReader, cascades);
    }
    else {
      fstMaxLevel = cascades.size();
    }
  }

  /**
   * Zero means "no limit" for both the configured level and the manifest level. For example, with
   * a configured level of 0, a manifest maximum of 3 and 5 cascades, the result is 3. With a
   * configured level of 7, a manifest maximum of 0 and 5 cascades, the second check caps it at 5.
   * With a configured level of 2 and a manifest maximum of 4, 2 is kept.
   */
  private int actuallyDetermineFstMaxLevel(ManifestReader manifestReader, List cascades) throws JFSTAEProcessException {
    int fstMaxLevel = resourceConfig.getGlobalConfig().getFstMaxLevel();

    int maxRunnableCascadeLevel = manifestReader.getMaxRunnableCascadeLevel();

    if (maxRunnableCascadeLevel != 0 && (fstMaxLevel == 0 || fstMaxLevel > maxRunnableCascadeLevel)) {
      fstMaxLevel = maxRunnableCascadeLevel;
    }

    if (fstMaxLevel == 0 || fstMaxLevel > cascades.size()) {
      fstMaxLevel = cascades.size();
    }
    
    return fstMaxLevel;
  }
  
  /**
   * Narrows the initialization failure to the JFSTAEProcessException that createResource declares.
   */
  private void createJfstArray(List cascades) throws JFSTAEProcessException {
    try {
      tryToCreateJfstArray(cascades);
    } catch (AnnotatorInitializationException e) {
      throw new JFSTAEProcessException(e);
    }
  }

  private void tryToCreateJfstArray(List cascades) throws AnnotatorInitializationException, JFSTAEProcessException {
    int cascadeCount = cascades.size();
    
    jfsts = new JFST[cascadeCount];
    
    // Array slot i receives grammar number i + 1, so the first cascade is grammar 1. The slot
    // order matches the order of the manifest's cascade list.
    for (int cascadeIndex = 0; cascadeIndex < cascadeCount; cascadeIndex++) {
      logCascadeIndex(cascadeIndex);

      String fileName = ((CascadeInfo) cascades.get(cascadeIndex)).getFileName();
      
      JFSTConfig config = createConfig(fileName);

      jfsts[cascadeIndex] = new JFST(config);
      jfsts[cascadeIndex].setGrammarNumber(cascadeIndex + 1);
    }

  }

  /**
   * Nothing is printed unless a logger is configured, including the VERBOSE echo to standard
   * output.
   */
  private void logCascadeIndex(int cascadeIndex) {
    Logger logger = resourceConfig.getLogger();

    if (logger != null) {
        logger.log(Level.FINE, "JFST Initializing FST # " + (cascadeIndex + 1));
        logger.log(Level.FINE, Messages.getFormattedMessage("info.compile_symbol", cascadeIndex + 1));
        if (VERBOSE) {
          System.out.println(Messages.getFormattedMessage("info.compile_symbol", cascadeIndex + 1));
        }            
    }
  }
      
  /**
   * An IOException while opening the grammar file becomes an initialization exception keyed
   * "could_not_load_fst" with the file name. The original exception is not attached.
   */
  JFSTConfig createConfig(String fileName) throws JFSTAnnotatorInitializationException, JFSTAEProcessException {
    try {
      return tryToCreateConfig(fileName);
    } catch (IOException e) {
      throw new JFSTAnnotatorInitializationException("could_not_load_fst", fileName);
    }
  }

  /**
   * Every cascade's config shares the same factory, compiler, resolver, focus symbols and
   * transition table loader. Only the file name, reader and filter stream differ per cascade. The
   * reader opened here is handed to the config and is not closed in this class.
   */
  JFSTConfig tryToCreateConfig(String fileName) throws IOException, JFSTAEProcessException {
    JFSTConfig config = new JFSTConfig();
    config.setFileName(fileName);
    config.setFileReader(getReaderForFile(fileName));
    config.setFilterStream(getFilterStreamForFile(fileName));
    config.setFstElementFactory(fstElementFactory);
    config.setSymCompiler(symbolCompiler);
    config.setTypeResolver(resolver);
    config.setTypeSystem(resourceConfig.getTypeSystem());
    config.setLogger(resourceConfig.getLogger());
    config.setGlobalFocusSymbols(focusSymbols);
    
    GlobalConfig globalConfig = resourceConfig.getGlobalConfig();
    config.setIdFeature(globalConfig.getIdFeature());
    config.setLongTextParameters(globalConfig.getLongTextParameters());
    config.setLegacyRecursiveEngine(globalConfig.useLegacyRecursiveEngine());
    config.setTransitionTableLoader(stateTransitionTableLoader);
    return config;
  }

  /**
   * getJar is asked again for each file, so a subclass must return a usable jar every time until
   * closeJarIfOpen runs.
   */
  private BufferedReader getReaderForFile(String fileName) throws IOException, JFSTAEProcessException {
    JarFile jar = getJar();
    BufferedReader reader;

    if (jar != null) {
      reader = inputOutputLoader.loadFileStreamReaderFromJar(fileName, jar);
    } else {
      reader = inputOutputLoader.loadFileStreamReader(fileName);
    }
    return reader;
  }
    
  /**
   * A missing filter file is not an error: the config gets a null filter stream. Any other
   * IOException still propagates.
   */
  private InputStream getFilterStreamForFile(String fileName) throws IOException, JFSTAEProcessException {
    try {
      return tryToGetFilterStreamForFile(fileName);
    } catch (FileNotFoundException e) {
      return null;
    }
  }

  private InputStream tryToGetFilterStreamForFile(String fileName) throws FileNotFoundException, IOException, JFSTAEProcessException {
    
    String filterFileName = getFilterFileName(fileName);

    InputStream filterStream;
    JarFile jar = getJar();    

    if (jar != null) {
      filterStream = inputOutputLoader.loadFileStreamFromJar(filterFileName, jar);
    } else {
      filterStream = inputOutputLoader.loadFileStream(filterFileName);
    }

    return filterStream;
  }

  /**
   * The extension after the last dot is replaced with ".flt". For example, "grammars/a.fst"
   * becomes "grammars/a.flt", and "rules" with no dot becomes "rules.flt". The last dot may sit in
   * a directory name, so "v1.2/rules" gives "v1.flt".
   */
  private String getFilterFileName(String fileName) {
    int filterLoc = fileName.lastIndexOf('.');
    if (filterLoc == -1) {
      filterLoc = fileName.length();
    }
    return fileName.substring(0,filterLoc) + ".flt";
  }
   
  /**
   * Entry i holds the next cascade level of the manifest's i-th cascade, matching the index of
   * jfsts[i].
   */
  private void createCascadeTransitionArray(List cascades) {
    cascadeTransitions = new int[cascades.size()];
    int count = 0;

    for (Iterator i = cascades.iterator(); i.hasNext(); count ++) {
      CascadeInfo ci = (CascadeInfo) i.next();
      cascadeTransitions[count] = ci.getNextCascadeLevel();
    }
  }

  /**
   * An IOException on close is ignored, so closing never hides an earlier failure thrown from the
   * try block in createResource.
   */
  private void closeJarIfOpen() throws JFSTAEProcessException {
    JarFile jar = getJar();
    
    if (jar != null) {
      try {
        jar.close();
      } catch (IOException e) {
        // Swallow -- Very much didn't care 
      }
    }
  }

  protected FSTElementFactory getFstElementFactory() {
    return fstElementFactory;
  }

  protected SymbolCompiler getSymbolCompiler() {
    return symbolCompiler;
  }

  protected MSymbol[] getFocusSymbols() {
    return focusSymbols;
  }
  
  protected StateTransitionTableLoader getStateTransitionTableLoader() {
    return stateTransitionTableLoader;
  }
  
  /**
   * Replaces the loader for JFST configs built afterwards. Configs built earlier keep the loader
   * they were given.
   */
  void setStateTransitionTableLoader(StateTransitionTableLoader stateTransitionTableLoader) {
    this.stateTransitionTableLoader = stateTransitionTableLoader;
  }
  
  InputOutputLoader getInputOutputLoader() {
    return inputOutputLoader;
  }
  
  /**
   * Helper method.
   * @param uri The uri to convert to a string.
   * @return A string with the URI's content.
   * @throws MalformedURLException If a parameter for the url is invalid.
   */
  protected String getUriAsString(URI uri) throws MalformedURLException {
    // URI.toURL throws IllegalArgumentException rather than MalformedURLException when the URI is
    // not absolute.
    return uri.toURL().toString();
  }
  
  /**
   * Helper method. 
   * @param manifestReader Reader to check.
   * @return The new value for the reader.
   */
  protected ManifestReader ensureMaxGrammarPatternSetIfNeeded(ManifestReader manifestReader) {
    // The grammar name pattern is set only when running some cascades. The same reader is returned
    // so the call can be chained.
    if (resourceConfig.isOnlyRunningSomeCascades()) {
      java.util.regex.Pattern maxGrammarNamePattern = resourceConfig.getGlobalConfig().getMaxGrammarNamePattern();
      manifestReader.setMaxRunnableGrammarPattern(maxGrammarNamePattern);
    }
    return manifestReader;
  }
  
  /**
   * Helper method.
   * @return <code>true</code> if only some cascades are run.
   */
  protected boolean isOnlyRunningSomeCascades() {
    return resourceConfig.isOnlyRunningSomeCascades();
  }
}
