package com.ibm.talent.jfst;

import com.ibm.talent.jfst.config.ManifestReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.jar.JarFile;

/**
 * Defines a {@link ResourceCreator} that is used when there is no jar in play.
 */
public class SimpleResourceCreator extends ResourceCreator {

  /**
   * @return The copyright string for this class.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";    
  }

  /**
   * Constructor.
   * @param config The standard configuration object.
   * @throws JFSTAEProcessException If an error occurs.
   */
  public SimpleResourceCreator(ResourceCreatorConfig config) 
      throws JFSTAEProcessException {
    super(config);
  }
  
  /**
   * Constructor.
   * @param resourceConfig Standard configuration object.
   * @param inputOutputLoader Loads files and streams.
   * 
   * @throws JFSTAEProcessException If an error occurs.
   */
  protected SimpleResourceCreator(ResourceCreatorConfig resourceConfig,
                                  InputOutputLoader inputOutputLoader) 
      throws JFSTAEProcessException {
    super(resourceConfig, inputOutputLoader);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected ManifestReader getManifestReader() throws JFSTAEProcessException  {
    URI resourceUri = resourceConfig.getResourceUri();
    try {
      return tryToGetManifestReader(resourceUri);
    } catch (IOException e) {
      // The IOException is kept as the cause and reported with the manifest URI.
      JFSTAEProcessException processException =
          new JFSTAEProcessException("error.cascade_manifest.in", resourceUri.toString());
      processException.initCause(e);
      throw processException;
    }
  }

  private ManifestReader tryToGetManifestReader(URI resourceUri) throws IOException {
    BufferedReader reader = inputOutputLoader.loadStreamReader(resourceUri);
    ManifestReader manifestReader = new ManifestReader(reader);
    manifestReader.setSubDirectory(getSubdir(resourceUri));
    manifestReader.setLogger(resourceConfig.getLogger());
    manifestReader.setSourceUrl(getUriAsString(resourceUri));

    // The return value is ignored because the reader is changed in place.
    ensureMaxGrammarPatternSetIfNeeded(manifestReader);
    
    return manifestReader;
  }

  /**
   * @param resourceUri The uri to use.
   * @return The sub-directory
   */
  private String getSubdir(URI resourceUri) throws MalformedURLException {
    String mainUrl = resourceUri.toURL().toString();
    // "file:/data/main.mf" gives "file:/data/". Text with no slash gives an empty string, since -1
    // + 1 is 0.
    return mainUrl.substring(0, mainUrl.lastIndexOf("/") + 1);
  }
  
  /**
   * Always returns <code>null</code>.
   * @return <code>null</code>.
   */
  @Override
  protected JarFile getJar() {
    // With no jar, the base class reads every file through plain file I/O, and closeJarIfOpen does
    // nothing.
    return null; 
  }
}
