package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Normalization;
import com.ibm.dltj.builder.ReleaseCompatibility;

/**
 * The interface representing the support provided to gloss proxies
 * during dictionary building.
 */

public interface ProxySupport {
  
  /**
   * Get the dictionary support object.
   * 
   * @return  dictionary support.
   */
  
  DictionarySupport getDictionarySupport();

  /**
   * Get the line number of the element currently being processed.
   * 
   * @return  line number.
   */
  
  Integer getCurrentLineNumber();

  /**
   * Get the current surface form.
   *
   * @return the current surface form.
   */

  String getCurrentSurfaceForm();
  
  /**
   * Get the normalization object in effect for the dictionary.
   *
   * @return normalization object in effect for the dictionary.
   */

  Normalization getNormalization();

  /**
   * Get the release compatibility object in effect - determines whether
   *   one gloss type is used in place of another for earlier releases.
   *
   * @return release compatibility object in effect - determines whether
   *         one gloss type is used in place of another for earlier releases.
   */

  ReleaseCompatibility getReleaseCompatibility();

}
