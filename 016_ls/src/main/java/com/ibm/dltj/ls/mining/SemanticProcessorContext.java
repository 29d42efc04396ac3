package com.ibm.dltj.ls.mining;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.SemanticDictionary;

import java.net.URL;

/**
 * When calling <code>SemanticProcessor.open()</code>, this context
 * provides most of the information required by the semantic processor.
 *
 * @see SemanticProcessor#open(SemanticProcessorContext)
 *
 */
public class SemanticProcessorContext {

  /**
   * Must be non-null before a determiner is initialized; FocusDeterminerImpl.init throws
   * IOException when given a null dictionary.
   */
  public SemanticDictionary<GraphNode> dictionary;
  /**
   * Must equal one of the DLTFocusDeterminerFactory name constants exactly; any other string, or
   * null, makes the factory throw UnsupportedOperationException.
   */
  public String focusDeterminerClassName;
  /**
   * Parsed as XML by the Luminous determiner. It must contain a dictionary element naming the
   * lexicon and semantic views, because lookups use those views.
   */
  public URL focusDeterminerConfig;
  /**
   * Fields are public and the setters do no checking, so assigning a field directly and calling
   * its setter have the same effect.
   */
  public URL genBlacklist;
  public URL specBlacklist;

  static String getCopyright() {
    return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
  }

  /**
   * Get the dictionary to use for this SemanticProcessor context.
   * @return the dictionary
   *
   * @see SemanticProcessorContext#setDictionary(SemanticDictionary)
   */
  public SemanticDictionary<GraphNode> getDictionary() {
    return dictionary;
  }


  /**
   * Set the dictionary to use for this SemanticProcessor context.
   *
   * @param dictionary the dictionary to use
   */
  public void setDictionary(SemanticDictionary<GraphNode> dictionary) {
    this.dictionary = dictionary;
  }


  /**
   * Get the class name to instantiate for the focus determination algorithm
   * to use.
   * @return a surrogate for the algorithm
   *
   * @see SemanticProcessorContext#setFocusDeterminerClassName(String)
   */
  public String getFocusDeterminerClassName() {
    return focusDeterminerClassName;
  }


  /**
   * Set the class name to instantiate for the focus determination algorithm
   * to use.
   *
   * @param focusDeterminerClassName a surrogate for the algorithm to use
   */
  public void setFocusDeterminerClassName(String focusDeterminerClassName) {
    this.focusDeterminerClassName = focusDeterminerClassName;
  }


  /**
   * Get the URL to the XML configuration file for the FocusDeterminer to use
   * to process intermediate stages.
   *
   * @return the URL
   * @see com.ibm.dltj.ls.mining.FocusDeterminer#init(SemanticDictionary, URL)
   * @see SemanticProcessorContext#setFocusDeterminerConfig(URL)
   */
  public URL getFocusDeterminerConfig() {
    return focusDeterminerConfig;
  }


  /**
   * Set the URL to the XML configuration file for the FocusDeterminer to use
   * to process intermediate stages.
   *
   * @param focusDeterminerConfig
   * @see com.ibm.dltj.ls.mining.FocusDeterminer#init(SemanticDictionary, URL)
   */
  public void setFocusDeterminerConfig(URL focusDeterminerConfig) {
    this.focusDeterminerConfig = focusDeterminerConfig;
  }

  /**
   * Get the list of generic words to disregard while processing.
   *
   * @see SemanticProcessorContext#setGenBlacklist(URL)
   */
  public URL getGenBlacklist() {
    return genBlacklist;
  }


  /**
   * Set the list of generic words to disregard while processing.
   *
   * @param genBlacklist the list to use
   */
  public void setGenBlacklist(URL genBlacklist) {
    this.genBlacklist = genBlacklist;
  }


  /**
   * Get the list of specific words to disregard while processing.
   *
   * @see SemanticProcessorContext#setSpecBlacklist(URL)
   */
  public URL getSpecBlacklist() {
    return specBlacklist;
  }


  /**
   * Set the list of specific words to disregard while processing.
   *
   * @param specBlacklist the list to use
   */
  public void setSpecBlacklist(URL specBlacklist) {
    this.specBlacklist = specBlacklist;
  }
}
