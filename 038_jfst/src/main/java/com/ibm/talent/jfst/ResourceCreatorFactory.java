package com.ibm.talent.jfst;

import com.ibm.talent.jfst.config.GlobalConfig;
import com.ibm.talent.jfst.type.TypeResolverFactory;

import java.net.URI;

import org.apache.uima.cas.TypeSystem;
import org.apache.uima.util.Logger;

/**
 * Defines a factory for a {@link ResourceCreator}.
 */
public class ResourceCreatorFactory {
  /**
   * @return The copyright.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";    
  }
  
  /**
   * The extension used when a file is a jar.
   */
  private static final String JAR_FILE_EXTENSION_NAME = ".jar";

  /**
   * The extension of archives that are also read as jars.
   */
  private static final String PRA_FILE_EXTENSION_NAME = ".pra";

  private final TypeSystem typeSystem;

  private final GlobalConfig globalConfig;

  private final String language;

  private final TypeResolverFactory resolverFactory;
  
  private final Logger logger;
    
  /**
   * Provides file input/output services. In particular, reading.
   */
  private InputOutputLoader inputOutputLoader;
  
  /**
   * Constructor.
   *  
   * @param typeSystem Type system to use.
   * @param globalConfig Global configuration.
   * @param language Language currently in use.
   * @param resolverFactory Resolver for types.
   * @param logger Logger to use.
   */
  public ResourceCreatorFactory(TypeSystem typeSystem, 
                                GlobalConfig globalConfig, 
                                String language, 
                                TypeResolverFactory resolverFactory, 
                                Logger logger) {
    
    // Null means each creator builds its own default InputOutputLoader. After
    // setInputOutputLoader, all later creators share the given one.
    this.inputOutputLoader = null;
    this.typeSystem = typeSystem;
    this.globalConfig = globalConfig;
    this.language = language;
    this.resolverFactory = resolverFactory;
    this.logger = logger;
  }

  /**
   * Setter.
   * @param inputOutputLoader Loader to user.
   */
  protected void setInputOutputLoader(InputOutputLoader inputOutputLoader) {
    this.inputOutputLoader = inputOutputLoader;
  }

  /**
   * @param mainResourceUri The uri to load.
   * @return The creator
   * @throws JFSTAEProcessException If an error occurs.
   */
  public ResourceCreator getCreatorWhenRunningAllCascades(URI mainResourceUri) throws JFSTAEProcessException {
    ResourceCreatorConfig config = generateResourceConfig(mainResourceUri);
    // This flag is the only difference from getCreatorWhenRunningSomeCascades.
    config.setOnlyRunningSomeCascades(false);
    return getCreatorForConfig(config, mainResourceUri);
  }
  
  /**
   * @param mainResourceUri The uri to load.
   * @return The creator
   * @throws JFSTAEProcessException If an error occurs.
   */
  public ResourceCreator getCreatorWhenRunningSomeCascades(URI mainResourceUri) throws JFSTAEProcessException {
    ResourceCreatorConfig config = generateResourceConfig(mainResourceUri);
    config.setOnlyRunningSomeCascades(true);
    return getCreatorForConfig(config, mainResourceUri);
  }

  /**
   * Helper method.
   * @param mainResourceUri The uri to use.
   * @return The created config with all data set.
   */
  protected ResourceCreatorConfig generateResourceConfig(URI mainResourceUri) {
    // A fresh config per call keeps the cascade flag from leaking between creators. The global
    // config, resolver factory, type system and logger are shared instances.
    ResourceCreatorConfig config = new ResourceCreatorConfig();
    config.setResourceUri(mainResourceUri);
    config.setGlobalConfig(globalConfig);
    config.setLanguage(language);
    config.setTypeResolverFactory(resolverFactory);
    config.setTypeSystem(typeSystem);
    config.setLogger(logger);
    return config;
  }

  /**
   * @param config The config to use.
   * @param mainResourceUri The uri to construct a creator for.
   * @return The constructed creator.
   * @throws JFSTAEProcessException If an error occurs.
   */
  private ResourceCreator getCreatorForConfig(ResourceCreatorConfig config, URI mainResourceUri) 
                                              throws JFSTAEProcessException {
    ResourceCreator creator;
    // The choice rests only on the URI text, not on the file's contents.
    if (isJarUri(mainResourceUri)) {
      creator = getNewJarCreator(config);
    }
    else {
      creator = getNewSimpleCreator(config);
    }
    return creator;
  }
  
  private boolean isJarUri(URI mainResourceUri) {
    String aeDesc = mainResourceUri.toString();
    // A case-sensitive suffix test on the whole URI string. "a.JAR", or "a.jar?x=1", which keeps
    // its query in toString, gets a simple creator.
    return aeDesc.endsWith(JAR_FILE_EXTENSION_NAME) || aeDesc.endsWith(PRA_FILE_EXTENSION_NAME);
  }
  
  private ResourceCreator getNewJarCreator(ResourceCreatorConfig config) throws JFSTAEProcessException {
    if (inputOutputLoader != null) {
      return new JarResourceCreator(config, inputOutputLoader); 
    }
    return new JarResourceCreator(config);
  }

  private ResourceCreator getNewSimpleCreator(ResourceCreatorConfig config) throws JFSTAEProcessException {
    if (inputOutputLoader != null) {
      return new SimpleResourceCreator(config, inputOutputLoader); 
    }
    return new SimpleResourceCreator(config);
  }
}
