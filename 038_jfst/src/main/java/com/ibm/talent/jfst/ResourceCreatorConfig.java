package com.ibm.talent.jfst;

import com.ibm.talent.jfst.config.GlobalConfig;
import com.ibm.talent.jfst.type.TypeResolverFactory;

import java.net.URI;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.util.Logger;

/**
 * Holds configuration required to create a {@link JFSTResource}.
 */
public class ResourceCreatorConfig {
  
  /**
   * @return The copyright for this class.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";    
  }

  /**
   * Contains global configuration settings.
   */
  private GlobalConfig globalConfig;
  
  /**
   * The language code.
   */
  private String language;
  
  /**
   * The factory used to create type resolvers.
   */
  private TypeResolverFactory resolverFactory;
  
  /**
   * The type system used in this environment.
   */
  private TypeSystem typeSystem;
  
  /**
   * The logger for this environment.
   */
  private Logger logger;
  
  /**
   * The main descriptor, used mainly to fetch files.
   */
  private URI resourceUri;
  
  /**
   * If <code>true</code>, that the client will only be running
   * some of the cascades, not all of them.
   */
  private boolean onlyRunningSomeCascades;
  
  /**
   * @return The global configuration settings.
   */
  public GlobalConfig getGlobalConfig() {
    // ResourceCreator dereferences this without a null check, so it must be set before a creator
    // is constructed.
    return globalConfig;
  }

  /**
   * Setter.
   * @param globalConfig The new value to use.
   */
  public void setGlobalConfig(GlobalConfig globalConfig) {
    this.globalConfig = globalConfig;
  }

  /**
   * Getter.
   * @return The currently used language.
   */
  public String getLanguage() {
    return language;
  }

  /**
   * Setter.
   * @param language A language code.
   */
  public void setLanguage(String language) {
    this.language = language;
  }

  /**
   * Getter.
   * @return The type resolver factory.
   */
  public TypeResolverFactory getTypeResolverFactory() {
    // When null, creators build no type resolver and pass null onward.
    return resolverFactory;
  }

  /**
   * Setter.
   * @param typeResolverFactory The factory to use.
   */
  public void setTypeResolverFactory(TypeResolverFactory typeResolverFactory) {
    this.resolverFactory = typeResolverFactory;
  }

  /**
   * @return The type system to use.
   */
  public TypeSystem getTypeSystem() {
    return typeSystem;
  }

  /**
   * Setter.
   * @param typeSystem The type system to use.
   */
  public void setTypeSystem(TypeSystem typeSystem) {
    this.typeSystem = typeSystem;
  }

  /**
   * @return The logger for the environment.
   */
  public Logger getLogger() {
    // May be null; every use in ResourceCreator checks for null first.
    return logger;
  }

  /**
   * Setter.
   * @param logger The logger for the environment.
   */
  public void setLogger(Logger logger) {
    this.logger = logger;
  }

  /** 
   * @return The main resource file for the client.
   */
  public URI getResourceUri() {
    // May be null for logging, but SimpleResourceCreator opens the manifest from it.
    return resourceUri;
  }

  /**
   * Setter.
   * @param resourceUri The new uri to use.
   */
  public void setResourceUri(URI resourceUri) {
    this.resourceUri = resourceUri;
  }

  /**
   * Getter.
   * @return <code>true</code>, if running only some cascades, otherwise
   *         <code>false</code>.
   */
  public boolean isOnlyRunningSomeCascades() {
    // False unless set, which means all cascades run.
    return onlyRunningSomeCascades;
  }

  /**
   * Setter.
   * @param onlyRunningSomeCascades <code>true</code> or <code>false</code>.
   */
  public void setOnlyRunningSomeCascades(boolean onlyRunningSomeCascades) {
    this.onlyRunningSomeCascades = onlyRunningSomeCascades;
  }

  /**
   * Helper method.
   * @return The uima context.
   */
  public UimaContext getUimaContext() {
    // Throws NullPointerException if the global config was never set.
    return globalConfig.getUimaContext();
  }
}
